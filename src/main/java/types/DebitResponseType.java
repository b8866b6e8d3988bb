package types;

/**
 * Selects how the test server answers debit requests.
 */
public enum DebitResponseType {
    /**
     * The server looks this up by exact name from its third argument.
     */
    SuccessfulResponse,
    FailedResponse
}
