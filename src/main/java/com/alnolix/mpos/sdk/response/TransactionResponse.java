/*
 * Carries the result of a transaction: the authorized amount, authorization code, identifiers,
 * card entry and verification details, a redacted card number and expiration date, a balance, the
 * submitted amount, token data and a GUID. All fields are final and are set once by the
 * sixteen-argument constructor; each shorter public constructor fills what it lacks with null and
 * chains into the next longer one. The object can travel as a Parcel or be serialized.
 * writeToParcel and the Parcel constructor handle only the fields declared here, in one fixed
 * order, with the two enums sent as their constant names, so both methods must change together.
 */
package com.alnolix.mpos.sdk.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.TokenResponseParameters;

import java.io.Serializable;

/**
 * Response from Transaction process
 */
public class TransactionResponse extends BaseResponse implements Parcelable, Serializable {

    /**
     * Lets Android rebuild a response through the protected Parcel constructor; newArray only
     * allocates an array of the given size.
     */
    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel parcel) {
            return new TransactionResponse(parcel);
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };

    /**
     * Boxed so it can be null; it travels with writeValue, which keeps the null.
     */
    private final Integer authorizedAmount;
    private final String authCode;
    private final String transactionId;
    private final String invoiceId;
    private final String clerkDisplay;
    private final String clientTransactionId;
    private final String transactionGroupId;
    /**
     * Sent through the parcel as its enum constant name, or as a null string when unset.
     */
    private final CardVerificationMethod cardVerificationMethod;
    /**
     * Stored in the parcel by constant name, the same way as cardVerificationMethod.
     */
    private final POSEntryMode posEntryMode;
    private final String redactedCardNumber;
    private final String cardExpirationDate;
    private final String sequenceNumber;
    /**
     * Boxed and may be null, as the getter's annotation states; like authorizedAmount it travels
     * with writeValue.
     */
    private final Integer availableBalance;
    /**
     * Written with writeParcelable, so a null amount is read back as null.
     */
    private final Amount submittedAmount;
    private final TokenResponseParameters tokenResponseParameters;
    private final String transactionGUID;

    /**
     * @param authorizedAmount       authorizedAmount
     * @param authCode               authCode
     * @param transactionId          transactionId
     * @param invoiceId              invoiceId
     * @param transactionGroupId     transactionGroupId
     * @param clientTransactionId    clientTransactionId
     * @param clerkDisplay           clerkDisplay
     * @param sequenceNumber         sequenceNumber
     * @param posEntryMode           posEntryMode
     * @param cardVerificationMethod cardVerificationMethod
     */
    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId,
                               String invoiceId, String transactionGroupId,
                               String clientTransactionId, String clerkDisplay, String sequenceNumber,
                               POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod){
        // Leaves availableBalance null and continues down the constructor chain.
        this(authorizedAmount, authCode, transactionId, invoiceId,
                transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber,
                posEntryMode,cardVerificationMethod,null);
    }

    /**
     * @param authorizedAmount       authorizedAmount
     * @param authCode               authCode
     * @param transactionId          transactionId
     * @param invoiceId              invoiceId
     * @param transactionGroupId     transactionGroupId
     * @param clientTransactionId    clientTransactionId
     * @param clerkDisplay           clerkDisplay
     * @param sequenceNumber         sequenceNumber
     * @param posEntryMode           posEntryMode
     * @param cardVerificationMethod cardVerificationMethod
     * @param availableBalance       availableBalance
     */
    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId,
                               String invoiceId, String transactionGroupId,
                               String clientTransactionId, String clerkDisplay, String sequenceNumber,
                               POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod,
                               Integer availableBalance) {
        // Leaves submittedAmount null and continues to the twelve-argument form.
        this(authorizedAmount, authCode, transactionId, invoiceId,
                transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber,
                posEntryMode,cardVerificationMethod,availableBalance,null);

    }

    /**
     * @param authorizedAmount       authorizedAmount
     * @param authCode               authCode
     * @param transactionId          transactionId
     * @param invoiceId              invoiceId
     * @param transactionGroupId     transactionGroupId
     * @param clientTransactionId    clientTransactionId
     * @param clerkDisplay           clerkDisplay
     * @param sequenceNumber         sequenceNumber
     * @param posEntryMode           posEntryMode
     * @param cardVerificationMethod cardVerificationMethod
     * @param availableBalance       availableBalance
     * @param submittedAmount        submittedAmount
     */
    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId,
                               String invoiceId, String transactionGroupId,
                               String clientTransactionId, String clerkDisplay, String sequenceNumber,
                               POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod,
                               Integer availableBalance, Amount submittedAmount) {
        // In the sixteen-argument constructor redactedCardNumber and cardExpirationDate come right
        // after cardVerificationMethod, which is why the two nulls sit before availableBalance;
        // tokenResponseParameters and transactionGUID are the two trailing nulls.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId,
                clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode,
                cardVerificationMethod, null, null,availableBalance, submittedAmount,null,null);

    }

    /**
     * @param authorizedAmount       authorizedAmount
     * @param authCode               authCode
     * @param transactionId          transactionId
     * @param invoiceId              invoiceId
     * @param transactionGroupId     transactionGroupId
     * @param clientTransactionId    clientTransactionId
     * @param clerkDisplay           clerkDisplay
     * @param sequenceNumber         sequenceNumber
     * @param posEntryMode           posEntryMode
     * @param cardVerificationMethod cardVerificationMethod
     * @param redactedCardNumber     redactedCardNumber
     * @param cardExpirationDate     cardExpirationDate
     * @param availableBalance       availableBalance
     * @param submittedAmount        submittedAmount
     * @param tokenResponseParameters Token response parameters
     * @param transactionGUID Transaction GUID
     */
    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId,
                               String invoiceId, String transactionGroupId,
                               String clientTransactionId, String clerkDisplay, String sequenceNumber,
                               POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod,
                               String redactedCardNumber, String cardExpirationDate,
                               Integer availableBalance, Amount submittedAmount,
                               TokenResponseParameters tokenResponseParameters,
                               String transactionGUID) {
        // Only the no-argument superclass constructor runs, so nothing passed here reaches
        // BaseResponse, including the response code that toString prints.
        super();
        this.authorizedAmount = authorizedAmount;
        this.authCode = authCode;
        // Assignment order does not matter here; only the order used by the two parcel methods
        // does.
        this.sequenceNumber = sequenceNumber;
        this.transactionId = transactionId;
        this.invoiceId = invoiceId;
        this.transactionGroupId = transactionGroupId;
        this.clientTransactionId = clientTransactionId;
        this.clerkDisplay = clerkDisplay;
        this.cardVerificationMethod = cardVerificationMethod;
        this.posEntryMode = posEntryMode;
        this.redactedCardNumber = redactedCardNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.availableBalance = availableBalance;
        this.submittedAmount = submittedAmount;
        this.tokenResponseParameters = tokenResponseParameters;
        this.transactionGUID = transactionGUID;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; clerkDisplay comes before
     * clientTransactionId here, unlike the constructor parameter order. Reading one field out of
     * step shifts every later value into the wrong field or breaks enum decoding.
     */
    protected TransactionResponse(Parcel in) {
        super();
        // readValue returns Object, so the cast is needed; a null written by writeValue comes back
        // as null.
        authorizedAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        authCode = in.readString();
        transactionId = in.readString();
        invoiceId = in.readString();
        clerkDisplay = in.readString();
        clientTransactionId = in.readString();
        transactionGroupId = in.readString();
        sequenceNumber = in.readString();
        // valueOf needs the exact constant name; a name with no matching POSEntryMode constant
        // makes it throw IllegalArgumentException.
        String posEntryModeStr = in.readString();
        // A null name stands for a null field.
        posEntryMode = posEntryModeStr == null ? null : POSEntryMode.valueOf(posEntryModeStr);
        String cardVerificationVal = in.readString();
        // Decoded by name the same way as posEntryMode, with the same null handling and the same
        // exception for an unknown name.
        cardVerificationMethod = cardVerificationVal == null ? null
                : CardVerificationMethod.valueOf(cardVerificationVal);
        // readString returns null wherever writeString was given null, so the optional card fields
        // stay null.
        redactedCardNumber = in.readString();
        cardExpirationDate = in.readString();
        availableBalance = (Integer) in.readValue(Integer.class.getClassLoader());
        // Each parcelable is read with its own class's loader so its class can be found from the
        // name written by writeParcelable; a null written there comes back as null.
        submittedAmount = in.readParcelable(Amount.class.getClassLoader());
        tokenResponseParameters = in.readParcelable(TokenResponseParameters.class.getClassLoader());
        transactionGUID = in.readString();
    }

    public Integer getAuthorizedAmount() {
        return authorizedAmount;
    }

    public String getAuthCode() {
        return authCode;
    }
    public String getTransactionId() {
        return transactionId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getClerkDisplay() {
        return clerkDisplay;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public String getTransactionGroupId() {
        return transactionGroupId;
    }

    public CardVerificationMethod getCardVerificationMethod() {
        return cardVerificationMethod;
    }

    public POSEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public String getRedactedCardNumber() {
        return redactedCardNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Null when the response was built without a balance, for example through the ten-argument
     * constructor, which passes null for it.
     */
    @Nullable
    public Integer getAvailableBalance() { return availableBalance; }

    public Amount getSubmittedAmount() { return submittedAmount; }

    public TokenResponseParameters getTokenResponseParameters(){return tokenResponseParameters;}

    public String getTransactionGUID(){return transactionGUID;}

    @Override
    public String toString() {
        // Includes the base response code from getResponseCode followed by every field declared
        // here; string concatenation prints null fields as the text null.
        return "TransactionResponse{" +
                "responseCode='" + getResponseCode() +
                ", authorizedAmount=" + authorizedAmount +
                "', authCode='" + authCode + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", invoiceId='" + invoiceId + '\'' +
                ", clerkDisplay='" + clerkDisplay + '\'' +
                ", clientTransactionId='" + clientTransactionId + '\'' +
                ", transactionGroupId='" + transactionGroupId + '\'' +
                ", sequenceNumber='" + sequenceNumber + '\'' +
                ", posEntryMode=" + posEntryMode +
                ", cardVerificationMethod=" + cardVerificationMethod +
                ", redactedCardNumber=" + redactedCardNumber +
                ", cardExpirationDate=" + cardExpirationDate +
                ", availableBalance=" + availableBalance +
                ", submittedAmount=" + submittedAmount +
                ", tokenResponseParameters=" + tokenResponseParameters +
                ", transactionGUID=" + transactionGUID +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses writeValue rather than writeInt so that a null amount survives; availableBalance
        // below is written the same way.
        dest.writeValue(authorizedAmount);
        dest.writeString(authCode);
        dest.writeString(transactionId);
        dest.writeString(invoiceId);
        // clerkDisplay is written before clientTransactionId, matching the read order in the
        // Parcel constructor.
        dest.writeString(clerkDisplay);
        dest.writeString(clientTransactionId);
        dest.writeString(transactionGroupId);
        dest.writeString(sequenceNumber);
        // A null entry mode or verification method is written as a null name.
        dest.writeString(posEntryMode == null ? null : posEntryMode.name());
        dest.writeString(cardVerificationMethod == null ? null : cardVerificationMethod.name());
        dest.writeString(redactedCardNumber);
        dest.writeString(cardExpirationDate);
        dest.writeValue(availableBalance);
        // writeParcelable records the object's class name before its contents, or a null marker,
        // and readParcelable relies on that on the other side.
        dest.writeParcelable(submittedAmount, flags);
        dest.writeParcelable(tokenResponseParameters, flags);
        // Last field in the parcel; a new field should be appended here and read at the same
        // position at the end of the Parcel constructor.
        dest.writeString(transactionGUID);
    }

}
