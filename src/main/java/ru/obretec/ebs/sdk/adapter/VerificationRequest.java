/*
 * Immutable holder for the five strings that createVerificationIntent copies into intent extras.
 * Instances come only from Builder, whose setters return the builder for chaining and whose build
 * copies the current values into a new request. Nothing is validated: unset fields stay null.
 */
package ru.obretec.ebs.sdk.adapter;

/**
 * Запрос на проверку данных.
 */
public final class VerificationRequest {

    private final String infoSystem;
    private final String adapterUri;
    private final String sid;
    private final String dboKoUri;
    private final String dboKoPublicUri;

    /**
     * Copies each value once, so later setter calls on the same builder do not change a request
     * already built.
     */
    private VerificationRequest(Builder builder) {
        infoSystem = builder.infoSystem;
        adapterUri = builder.adapterUri;
        sid = builder.sid;
        dboKoUri = builder.dboKoUri;
        dboKoPublicUri = builder.dboKoPublicUri;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getInfoSystem() {
        return infoSystem;
    }

    public String getAdapterUri() {
        return adapterUri;
    }

    public String getSid() {
        return sid;
    }

    public String getDboKoUri() {
        return dboKoUri;
    }

    public String getDboKoPublicUri() {
        return dboKoPublicUri;
    }

    /**
     * The builder can be reused: each build call yields a separate request from the values set so
     * far.
     */
    public static final class Builder {
        private String infoSystem;
        private String adapterUri;
        private String sid;
        private String dboKoUri;
        private String dboKoPublicUri;

        /**
         * Private, so a builder is obtained only through VerificationRequest.builder().
         */
        private Builder() {}

        public Builder infoSystem(String infoSystem) {
            this.infoSystem = infoSystem;
            return this;
        }

        public Builder adapterUri(String adapterUri) {
            this.adapterUri = adapterUri;
            return this;
        }

        public Builder sid(String sid) {
            this.sid = sid;
            return this;
        }

        public Builder dboKoUri(String dboKoUri) {
            this.dboKoUri = dboKoUri;
            return this;
        }

        public Builder dboKoPublicUri(String dboKoPublicUri) {
            this.dboKoPublicUri = dboKoPublicUri;
            return this;
        }

        public VerificationRequest build() {
            return new VerificationRequest(this);
        }
    }
}
