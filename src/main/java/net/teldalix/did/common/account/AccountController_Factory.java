package net.teldalix.did.common.account;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A factory for creating AccountController objects.
 */
public final class AccountController_Factory implements Factory<AccountController> {
	/** The context provider. */
	private final Provider<Context> contextProvider;
	
	/** The encryptor provider. */
	private final Provider<GeneralEncryptor> encryptorProvider;
	
	/** The tokens provider. */
	private final Provider<Tokens> tokensProvider;
	
	/** The persistence provider. */
	private final Provider<Persistence> persistenceProvider;
	
	/** The device recognition provider. */
	private final Provider<DeviceRecognition> deviceRecognitionProvider;

	/**
	 * Instantiates a new account controller_ factory.
	 *
	 * @param contextProvider the context provider
	 * @param encryptorProvider the encryptor provider
	 */
	public AccountController_Factory(Provider<Context> contextProvider,  
			Provider<GeneralEncryptor> encryptorProvider, Provider<Tokens> tokensProvider, 
			Provider<Persistence> persistenceProvider, Provider<DeviceRecognition> deviceRecognitionProvider) {
		this.contextProvider = contextProvider;
		this.encryptorProvider = encryptorProvider;
		this.tokensProvider = tokensProvider;
		this.persistenceProvider = persistenceProvider;
		this.deviceRecognitionProvider = deviceRecognitionProvider;
	}

	/* (non-Javadoc)
	 * @see javax.inject.Provider#get()
	 */
	@Override
	public AccountController get() {
		// Each call builds a new controller and asks every provider for its value again.
		return provideInstance(
			contextProvider, encryptorProvider, tokensProvider, 
			persistenceProvider, deviceRecognitionProvider);
	}

	/**
	 * Provide instance.
	 *
	 * @param contextProvider the context provider
	 * @param encryptorProvider the encryptor provider
	 * @return the account controller
	 */
	public static AccountController provideInstance(
			Provider<Context> contextProvider, 
			Provider<GeneralEncryptor> encryptorProvider,
			Provider<Tokens> tokensProvider, 
			Provider<Persistence> persistenceProvider,
			Provider<DeviceRecognition> deviceRecognitionProvider) {
		// Arguments are passed in the constructor's order: context, encryptor, tokens,
		// persistence, device recognition.
		return new AccountController(contextProvider.get(), 
				encryptorProvider.get(), tokensProvider.get(), 
				persistenceProvider.get(), deviceRecognitionProvider.get());
	}

	/**
	 * Creates a new AccountController_Factory object.
	 *
	 * @param contextProvider the context provider
	 * @param encryptorProvider the encryptor provider
	 * @return the account controller_ factory
	 */
	public static AccountController_Factory create(
			Provider<Context> contextProvider, 
			Provider<GeneralEncryptor> encryptorProvider,
			Provider<Tokens> tokensProvider, 
			Provider<Persistence> persistenceProvider,
			Provider<DeviceRecognition> deviceRecognitionProvider) {
		// Only holds the providers. Nothing is resolved until get is called.
		return new AccountController_Factory(contextProvider, 
				encryptorProvider, tokensProvider, 
				persistenceProvider, deviceRecognitionProvider);
	}

	/**
	 * Proxy new account controller.
	 *
	 * @param context the context
	 * @param encryptor the encryptor
	 * @return the account controller
	 */
	public static AccountController newAccountController(
			Context context, 
			GeneralEncryptor encryptor,
			Tokens tokens,
			Persistence persistence,
			DeviceRecognition deviceRecognition) {
		// Builds a controller directly from ready values, bypassing the providers.
		return new AccountController(context, encryptor, 
				tokens, persistence, deviceRecognition);
	}
}
