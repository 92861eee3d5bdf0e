package com.valdaza.billing;

/**
 * Tells the Market that the purchases behind these notification ids are recorded, so it stops
 * sending them.
 */
class ConfirmNotificationsRequest extends BillingRequest {

    ConfirmNotificationsRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId, "CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
    }
}
