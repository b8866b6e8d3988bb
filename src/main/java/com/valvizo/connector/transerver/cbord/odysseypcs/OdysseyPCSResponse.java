package com.valvizo.connector.transerver.cbord.odysseypcs;

/**
 * An encapsulation of an Odyssey PCS response, split into its terminal address
 * and field separated values.
 *
 */
public class OdysseyPCSResponse {

	private String terminalAddress;
	private String[] fields;

	public OdysseyPCSResponse(String responseData) {
		// Callers must pass at least four characters: two for the length and two for the terminal
		// address. Shorter input throws StringIndexOutOfBoundsException.
		assert responseData.length() > 0;
            // Remove the length indicator characters.
            responseData = responseData.substring(2);
            // First two characters are the terminal address.
            terminalAddress = responseData.substring(0, 2);
            // Extract the fields if there are any.
            responseData = responseData.substring(2);
            // split drops trailing empty fields, so getField returns null for them. An empty body
            // still gives one empty field.
            fields = responseData.split(Character.toString(OdysseyPCSConnection.FieldSeparator));
    }

    public String getTerminalAddress() {
        return terminalAddress;
    }

    public String getField(final int fieldNo) {
		if (fields.length <= fieldNo)
			return null;
		return fields[fieldNo];
	}

	public String[] getFields() {
		return fields;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();

		for (int i = 0; i < fields.length; i++)
			out.append('[').append(i).append(']').append(fields[i]);
		return out.toString();
	}
}
