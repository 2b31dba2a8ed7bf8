/*
 * Declares a Dagger component that takes SdkComponent as a dependency and also extends it,
 * redeclaring its three controller getters; the generated implementation forwards them to the
 * supplied SdkComponent.
 */
package net.teldalix.did.dependencyinjection.components;

import dagger.Component;

import net.teldalix.did.common.CommonController;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.registration.RegistrationController;

@Component(dependencies = SdkComponent.class)
public interface ControllersComponent extends SdkComponent {

    @Override
    AccountController buildAccountController();

    @Override
    CommonController buildCommonController();

    @Override
    RegistrationController buildRegistrationController();

}
