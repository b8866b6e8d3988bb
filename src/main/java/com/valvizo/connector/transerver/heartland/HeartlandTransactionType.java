/*
 * Defines a fixed set of Heartland transaction types, each a numeric code with a description, and
 * maps codes back to their types. Each constant registers itself in a shared static map from the
 * private constructor, so find(int) can return the instance for a code. Equality and hash are
 * based on the code alone.
 */
package com.valvizo.connector.transerver.heartland;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"StaticCollection"})
public class HeartlandTransactionType {
    // Must stay above the constants: static fields initialize in textual order, so if the map came
    // after them, the constructors would put into a null map and class initialization would fail.
    // The map is keyed by code, so a second type with the same code would replace the first.
    protected final static Map<Integer, HeartlandTransactionType> htAll =
            new HashMap<Integer, HeartlandTransactionType>();

    public static final HeartlandTransactionType Unknown =
            new HeartlandTransactionType(0, "Unknown transaction type");
    public static final HeartlandTransactionType Access_Entry =
            new HeartlandTransactionType(1, "Access entry - request to enter location, access only");
    public static final HeartlandTransactionType Access_Exit =
            new HeartlandTransactionType(2, "Access exit - request to exit location, access only");
    public static final HeartlandTransactionType Balance_Debit =
            new HeartlandTransactionType(4, "Regular money vend - balance money only");
    public static final HeartlandTransactionType Unit_Debit =
            new HeartlandTransactionType(5, "Unit vend, where one card translates between unit count and amount charge - balance money only");
    public static final HeartlandTransactionType Meal_Debit =
            new HeartlandTransactionType(6, "Meal plan vend (board plan types only, no money amount field is 0)");
    public static final HeartlandTransactionType Deposit =
            new HeartlandTransactionType(7, "Prepayment - deposit money to account holders balance");
    public static final HeartlandTransactionType AddFund =
            new HeartlandTransactionType(10, "AddFund - Add money to account holders balance");
    public static final HeartlandTransactionType Balance_Inquiry =
            new HeartlandTransactionType(12, "Financial balance query - balance money only");
    public static final HeartlandTransactionType Refund =
            new HeartlandTransactionType(13, "Vend money refund");
    public static final HeartlandTransactionType Special_Inquiry =
            new HeartlandTransactionType(16, "Special field query");
    public static final HeartlandTransactionType Meal_Debit_Full =
            new HeartlandTransactionType(17, "Vend meal in full (meal plan and balance money)");
    public static final HeartlandTransactionType Meal_Balance_Inquiry =
            new HeartlandTransactionType(18, "Meal balance query (meal plan and balance money)");
    public static final HeartlandTransactionType Balance_Inquiry_Lock =
            new HeartlandTransactionType(21, "Financial balance query with a lock");
    public static final HeartlandTransactionType Cancel_Inquiry_Lock =
            new HeartlandTransactionType(23, "Cancel query lock");
    public static final HeartlandTransactionType Parking_Entry =
            new HeartlandTransactionType(28, "Parking entry - request to enter a parking lot");
    public static final HeartlandTransactionType Parking_Exit =
            new HeartlandTransactionType(29, "Parking exit - request to leave a parking lot");
    public static final HeartlandTransactionType Debit_Tip =
            new HeartlandTransactionType(54, "Vend tip");
    public static final HeartlandTransactionType Operator_Login =
            new HeartlandTransactionType(98, "Operator login");
    public static final HeartlandTransactionType Operator_Logout =
            new HeartlandTransactionType(99, "Operator logout");

    private final int code;
    private final String description;

    // Private, so the constants in this class are the only instances; each one adds itself to
    // htAll as it is built.
    private HeartlandTransactionType(int code, String description) {
        this.code = code;
        this.description = description;

        htAll.put(code, this);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    // Returns the registered type for the code, or null for any code not declared here. Codes have
    // gaps: for example, find(12) gives Balance_Inquiry, while find(3) gives null rather than
    // Unknown.
    final static public HeartlandTransactionType find(int id) {
        return htAll.get(id);
    }

    // Two types are equal when their codes match, and hashCode returns that code, which keeps the
    // two consistent when types are used as map or set keys.
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that instanceof HeartlandTransactionType) {
            return code == ((HeartlandTransactionType) that).code;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
