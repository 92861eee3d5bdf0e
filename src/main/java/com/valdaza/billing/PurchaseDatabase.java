package com.valdaza.billing;

import android.database.sqlite.SQLiteDatabase;

/**
 * The latest state the Market reported for each product. Its callers pass no Context, so the
 * table lives in memory for the life of the process.
 */
final class PurchaseDatabase {

    private static SQLiteDatabase db;

    static synchronized void updatePurchase(int purchaseState, String productId, long purchaseTime,
            String developerPayload) {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE purchased (product_id TEXT PRIMARY KEY, state INTEGER,"
                    + " purchase_time INTEGER, developer_payload TEXT)");
        }
        db.execSQL("INSERT OR REPLACE INTO purchased VALUES (?, ?, ?, ?)",
                new Object[] {productId, purchaseState, purchaseTime, developerPayload});
    }
}
