/*
 * Pairs a State with an optional secret; parseVerificationResult creates it with a null secret for
 * CANCEL and with whatever the secret extra holds otherwise.
 */
package ru.obretec.ebs.sdk.adapter;

/**
 * Результат процесса проверки данных.
 */
public final class VerificationResult {

    /**
     * Состояние процесса проверки данных.
     */
    public enum State {
        SUCCESS,
        REPEAT,
        FAILURE,
        CANCEL
    }

    private final State state;
    private final String secret;

    public VerificationResult(State state, String secret) {
        this.state = state;
        this.secret = secret;
    }

    public State getState() {
        return state;
    }

    /**
     * Секрет, полученный при успешной проверке данных.
     */
    public String getSecret() {
        return secret;
    }
}
