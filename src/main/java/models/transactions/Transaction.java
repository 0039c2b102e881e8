/*
 * A Gson model of one credit-history entry. Several getters reshape raw fields for display rather
 * than return them as stored. The amount comes back without its sign, the timestamp is rebuilt
 * with a fixed label between date and time, and the title is a coloured span chosen by the debtor
 * flag. The running balance comes back as a comma-grouped string.
 */
package models.transactions;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixridex.a4f3client.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Transaction {

    @SerializedName("id")
    @Expose
    private int transID;

    @SerializedName("amount")
    @Expose
    private int amount;

    @SerializedName("payment_method")
    @Expose
    private String paymentMethod;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("user")
    @Expose
    private Integer user;

    @SerializedName("comment")
    @Expose
    private String comment;

    /**
     * Boxed Boolean: a missing key leaves it null. getTitle unboxes it, so it must be set before
     * getTitle is called.
     */
    @SerializedName("is_bedehkar")
    @Expose
    private Boolean bedehkar;

    @SerializedName("transaction_datetime")
    @Expose
    private String transDateTime;

    @SerializedName("detail")
    @Expose
    private String detail;

    @SerializedName("date_create")
    @Expose
    private String dateCreate;

    @SerializedName("reason_condition")
    @Expose
    private String reason;

    @SerializedName("variation_id")
    @Expose
    private String variationID;

    @SerializedName("balance_upto_now")
    @Expose
    private String balanceUptoNow;

    public int getTransID() {
        return transID;
    }

    public void setTransID(int transID) {
        this.transID = transID;
    }

    /**
     * Returns the magnitude only; direction is carried by the debtor flag. Math.abs leaves
     * Integer.MIN_VALUE negative because its absolute value overflows int.
     */
    public int getAmount() {
        int amount = 0;
        try {
            amount = Math.abs(this.amount);
        }catch (Exception e){
            amount = this.amount;
        }
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean isBedehkar() {
        return bedehkar;
    }

    public void setBedehkar(Boolean bedehkar) {
        this.bedehkar = bedehkar;
    }

    public String getTransDateTime() {
        return transDateTime;
    }

    public void setTransDateTime(String transDateTime) {
        this.transDateTime = transDateTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Expects "date time" separated by a space, with the date parts separated by '-' and a time of
     * at least five characters. For example, "YYYY-MM-DD 14:30:00" becomes "YYYY/MM/DD", the
     * label, then "14:30". Null or empty gives "".
     */
    public String getDesireDate(){
        String dateTime = "";
        if(transDateTime != null && !transDateTime.isEmpty()) {
            String date = transDateTime.split(" ")[0];
            // Input with no space throws ArrayIndexOutOfBoundsException here. A time part shorter
            // than 5 characters makes the substring below throw.
            String time = transDateTime.split(" ")[1];

            date = date.replace("-","/");
            time = time.substring(0, 5);

            dateTime = date +" " + "ساعت" + " " + time;
        }

        return dateTime;
    }

    /**
     * When the debtor flag is true, the first fixed label is shown in red. Otherwise the second
     * label is shown in the colorGreenBack resource colour. The span always covers the whole text.
     */
    public SpannableStringBuilder getTitle(Context context){
        SpannableStringBuilder output = new SpannableStringBuilder();
        Boolean colorDecision = false;
        if(isBedehkar()){
            output.append("کاهش اعتبار");
            colorDecision = true;
        }else{
            output.append("افزایش اعتبار");
        }

        if(colorDecision)
            output.setSpan(new ForegroundColorSpan(Color.RED), 0, output.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            output.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorGreenBack)),0,output.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return output;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getVariationID() {
        return variationID;
    }

    public void setVariationID(String variationID) {
        this.variationID = variationID;
    }

    public String getBalanceUptoNow() {
        String output = "";
        if(balanceUptoNow != null && !balanceUptoNow.isEmpty()) {
            // Null or empty gives "", and so does a string that is not an int.
            try {
                int balance = Integer.parseInt(balanceUptoNow);
                // Zero is returned as plain "0", so only non-zero values are formatted.
                if (balance == 0) {
                    output = String.valueOf(balance);
                } else {
                    // Locale.US fixes ',' as the grouping mark whatever the device locale. With
                    // pattern "#,###", 1234567 gives "1,234,567" and -1500 gives "-1,500".
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###");
                    output = formatter.format(balance);
                }
            } catch (Exception e) {

            }
        }
        return output;
    }

    public void setBalanceUptoNow(String balanceUptoNow) {
        this.balanceUptoNow = balanceUptoNow;
    }
}
