/*
 * Post model for a shared flier, adding to the common post fields the flier, its receiver, a url
 * id, an open count, lead rating, development, text and outcome, and a list of attached files.
 * Gson fills the exposed fields; files starts as an empty list, but a setter or a parsed null can
 * replace it, so the file helpers guard against null. addFile grows the list, and the two lookups
 * each pick the first attachment of a given encoding format.
 */
package io.flier.model.domains.Post;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.File;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareFlierPost extends AbstractPost implements Serializable {

    @Expose
    @SerializedName("flier")
    private SimpleFlier flier;

    @Expose
    @SerializedName("receiver")
    private Receiver receiver;

    @Expose
    @SerializedName("urlId")
    private String urlId;

    @Expose
    @SerializedName("openCount")
    private Integer openCount;

    @Expose
    @SerializedName("leadRating")
    private Integer leadRating;

    @Expose
    @SerializedName("leadDevelopment")
    private Integer leadDevelopment;

    @Expose
    @SerializedName("leadText")
    private String leadText;

    @Expose
    @SerializedName("leadOutcome")
    private LeadOutcome leadOutcome;

    @Expose
    @SerializedName("files")
    private List<File> files = new ArrayList<>();

    public SimpleFlier getFlier() {
        return flier;
    }

    public void setFlier(SimpleFlier flier) {
        this.flier = flier;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public String getUrlId() {
        return urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }

    /**
     * Reports 0 when the count was never set or came through as null, so callers get a number
     * without a null check.
     */
    public Integer getOpenCount() {
        return openCount == null ? 0 : openCount;
    }

    public void setOpenCount(Integer openCount) {
        this.openCount = openCount;
    }

    public Integer getLeadRating() {
        return leadRating;
    }

    public void setLeadRating(Integer leadRating) {
        this.leadRating = leadRating;
    }

    public Integer getLeadDevelopment() {
        return leadDevelopment;
    }

    public void setLeadDevelopment(Integer leadDevelopment) {
        this.leadDevelopment = leadDevelopment;
    }

    public String getLeadText() {
        return leadText;
    }

    public void setLeadText(String leadText) {
        this.leadText = leadText;
    }

    public LeadOutcome getLeadOutcome() {
        return leadOutcome;
    }

    public void setLeadOutcome(LeadOutcome leadOutcome) {
        this.leadOutcome = leadOutcome;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    /**
     * Recreates the list if it was set to null, then appends only non-null files the list doesn't
     * already contain, so adding the same file twice leaves one entry.
     */
    public void addFile(File file) {
        if(this.files == null) {
            this.files = new ArrayList<File>();
        }
        if(!this.files.contains(file) && file != null) {
            this.files.add(file);
        }
    }

    /**
     * Returns the first attachment whose encoding format is exactly image/png, or null when there
     * is none or no list; each file scanned must have a non-null format.
     */
    @Nullable
    public File getImageFile() {
        if(this.files != null) {
            for (File file : this.files) {
                if (file.getEncodingFormat().equals("image/png")) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getImageFile, matching audio/wav instead.
     */
    @Nullable
    public File getSoundFile() {
        if(this.files != null) {
            for (File file : this.files) {
                if (file.getEncodingFormat().equals("audio/wav")) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Amount and currency pair, both nullable, mapped from the leadOutcome object.
     */
    public static class LeadOutcome implements Serializable {
        @Expose
        @SerializedName("amount")
        private Double amount;

        @Expose
        @SerializedName("currency")
        private String currency;

        public Double getAmount() {
            return amount;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }
    }
}
