/*
 * A Gson model of the transactions response: a detail string, the account credit and the list of
 * history entries. getBalance turns the credit into a display string with US-style comma grouping.
 */
package models.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TransactionsModel {

    @SerializedName("detail")
    @Expose
    private String detail;

    /**
     * The JSON key "credit" maps to an int, so a missing key leaves 0 and getBalance returns "0".
     */
    @SerializedName("credit")
    @Expose
    private int balance;

    /**
     * Starts as an empty list, so a response without this key still gives a usable list. A JSON
     * null would overwrite it with null.
     */
    @SerializedName("credit_history")
    @Expose
    private List<Transaction> transactions = new ArrayList<>();

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }


    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    /**
     * For example, 2500000 gives "2,500,000" and -750 gives "-750". Zero skips the formatter and
     * comes back as "0".
     */
    public String getBalance() {
        String output = "";
        try {
            if (balance == 0) {
                output = String.valueOf(balance);
            } else {
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                formatter.applyPattern("#,###");
                output = formatter.format(balance);
            }
        } catch (Exception e) {

        }

        return output;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }


}
