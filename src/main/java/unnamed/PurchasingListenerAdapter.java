/*
 * Receives the Amazon In-App Purchasing callbacks and turns each answer into calls on a
 * PurchaseObserver, which holds the session, prices and purchase state. User data and purchase
 * answers record the user id and request id first, so the observer knows which session a following
 * receipt belongs to. Purchase update answers arrive in pages. While more remain, the next page is
 * requested and comes back into onPurchaseUpdatesResponse.
 */
package unnamed;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;

/**
 * Amazon purchasing callbacks handed on to the PurchaseObserver: the user session, the product
 * prices, and the receipts of purchases and purchase updates. Anything but a successful answer
 * leaves the items unpaid.
 */
public class PurchasingListenerAdapter implements PurchasingListener {

    public final PurchaseObserver observer;

    public PurchasingListenerAdapter(PurchaseObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            observer.setSession(response.getUserData().getUserId(), response.getRequestId().toString());
        } else {
            // A failed user lookup clears the session; the activity is refreshed either way.
            observer.setSession(null, null);
        }
        observer.refreshActivity();
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            observer.storePrices(response.getProductData());
            observer.logDisabledSkus(response.getUnavailableSkus());
        } else {
            // On failure every known SKU is logged as unavailable, passed as a new copy of the
            // set.
            observer.logDisabledSkus(new HashSet<>(observer.skus));
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        String requestId = response.getRequestId().toString();
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            observer.setSession(response.getUserData().getUserId(), requestId);
            observer.onPurchaseUpdate(requestId, response.getReceipt(), response.getUserData());
        } else {
            observer.onPurchaseFailed(requestId);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        // A failed updates answer is ignored: no session or receipt changes.
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            String requestId = response.getRequestId().toString();
            observer.setSession(response.getUserData().getUserId(), requestId);
            for (Receipt receipt : response.getReceipts()) {
                observer.onPurchaseUpdate(requestId, receipt, response.getUserData());
            }
            if (response.hasMore()) {
                // Passing false continues from the previous page instead of starting again from
                // the full history, so the chain ends once hasMore is false.
                PurchasingService.getPurchaseUpdates(false);
            }
        }
    }
}
