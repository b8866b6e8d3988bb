package types;

/**
 * Selects how the test server answers balance and authorization limit requests.
 */
public enum BalanceResponseType {
    /**
     * The server looks this up by exact name from its second argument.
     */
    SuccessfulResponse,
    FailedResponse
}
