/*
 * A Gson model of a sign-up response. It holds a success flag and two lists, warnings and errors,
 * and both lists use the SignUpWarning type. Any key missing from the JSON leaves its field null,
 * so callers must check each list before use.
 */
package models.signup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.warning.SignUpWarning;

public class SignUpModel {

    /**
     * Integer rather than int, so a missing flag reads as null instead of 0.
     */
    @SerializedName("success_flag")
    @Expose
    private Integer successFlag;

    @SerializedName("warning_msg")
    @Expose
    private ArrayList<SignUpWarning> signUpWarningMessages;

    @SerializedName("error_msg")
    @Expose
    private ArrayList<SignUpWarning> errorMessages;



    public Integer getSuccessFlag() {
        return successFlag;
    }

    public void setSuccessFlag(Integer successFlag) {
        this.successFlag = successFlag;
    }

    public ArrayList<SignUpWarning> getSignUpWarningMessages() {
        return signUpWarningMessages;
    }

    public void setSignUpWarningMessages(ArrayList<SignUpWarning> signUpWarningMessages) {
        this.signUpWarningMessages = signUpWarningMessages;
    }

    public ArrayList<SignUpWarning> getErrorMessages() {
        return errorMessages;
    }

    public void setErrorMessages(ArrayList<SignUpWarning> errorMessages) {
        this.errorMessages = errorMessages;
    }
}
