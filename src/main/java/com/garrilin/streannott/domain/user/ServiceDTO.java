/*
 * Holds one subscription to a package plan as read-only data. It covers the plan, how long it
 * stays active, a trial window, and whether, when and why it is being cancelled, with the id of a
 * payment result. No field has a setter, and toString prints each of them.
 */
package com.garrilin.streannott.domain.user;

import com.garrilin.streannott.domain.reseller.PackagePlanDTO;

/**
 * A subscription of the user to a package plan.
 */
public class ServiceDTO {
    private String id;
    private PackagePlanDTO packagePlan;
    /**
     * Times are epoch milliseconds.
     */
    private long activeTo;
    /**
     * True while the subscription is active.
     */
    private boolean status;
    /**
     * Trial bounds; like the other long fields they stay 0, the default of a long, when never set.
     */
    private long trialStart;
    private long trialEnd;
    /**
     * Read through getCancelingAtPeriodEnd. cancelingDate and cancelingReason sit beside it, and
     * cancelingReason holds one of the three strings in its note.
     */
    private boolean cancelingAtPeriodEnd;
    private long cancelingDate;
    /**
     * "canceled-by-user", "canceled-by-admin" or "canceled-payment-failed".
     */
    private String cancelingReason;
    private String paymentResultId;

    public String getId() {
        return id;
    }

    public PackagePlanDTO getPackagePlan() {
        return packagePlan;
    }

    public long getActiveTo() {
        return activeTo;
    }

    /**
     * Named isStatus because the flag is called status; true means active, as the field note says.
     */
    public boolean isStatus() {
        return status;
    }

    public long getTrialStart() {
        return trialStart;
    }

    public long getTrialEnd() {
        return trialEnd;
    }

    /**
     * Uses the get prefix for a boolean, unlike isStatus, so callers must use this exact name.
     */
    public boolean getCancelingAtPeriodEnd() {
        return cancelingAtPeriodEnd;
    }

    public long getCancelingDate() {
        return cancelingDate;
    }

    public String getCancelingReason() {
        return cancelingReason;
    }

    public String getPaymentResultId() {
        return paymentResultId;
    }

    @Override
    public String toString() {
        return "ServiceDTO{" +
                "id='" + id + '\'' +
                ", packagePlan=" + packagePlan +
                ", activeTo=" + activeTo +
                ", status=" + status +
                ", trialStart=" + trialStart +
                ", trialEnd=" + trialEnd +
                ", cancelingAtPeriodEnd=" + cancelingAtPeriodEnd +
                ", cancelingDate=" + cancelingDate +
                ", cancelingReason='" + cancelingReason + '\'' +
                ", paymentResultId='" + paymentResultId + '\'' +
                '}';
    }
}
