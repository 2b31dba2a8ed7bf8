/*
 * Callback that receives either one decoded inbox page with its page and record totals, or a
 * failure code.
 */
package net.teldalix.did.inbox.listener;

import java.util.List;

import net.teldalix.did.common.transaction.TransactionInfo;

public interface TransactionInfoListener {

    void onResponseSuccessful(List<TransactionInfo> transactionInfoList, int totalNumberOfPages, int totalRecords);

    void onResponseFail(String description);
}
