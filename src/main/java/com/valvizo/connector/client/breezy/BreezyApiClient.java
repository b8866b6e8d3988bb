package com.valvizo.connector.client.breezy;

import com.valvizo.connector.client.breezy.data.DocumentInfo;
import com.valvizo.value.MobileServiceAccount;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the Breezy REST API of one mobile service account: looks up the documents that Breezy
 * prints through the agent, since their spool files carry only the document id.
 */
public class BreezyApiClient {
    private static final Logger log = LoggerFactory.getLogger(BreezyApiClient.class);

    private static final String DOCUMENTS_PATH = "/documents/";

    /**
     * One cached client per account key, kept for the life of the process. Later changes to the
     * URL or credentials of an account with the same key are not picked up. Access is guarded by
     * the synchronized getInstance.
     */
    private static final Map<Integer, BreezyApiClient> cachedClients = new HashMap<Integer, BreezyApiClient>();

    private final MobileServiceAccount account;
    private final Client client = Client.create();

    private BreezyApiClient(MobileServiceAccount account) {
        this.account = account;
    }

    /**
     * One client per mobile service account.
     */
    public static synchronized BreezyApiClient getInstance(MobileServiceAccount serviceAccount) {
        BreezyApiClient apiClient = cachedClients.get(serviceAccount.getKey());
        if (apiClient == null) {
            apiClient = new BreezyApiClient(serviceAccount);
            cachedClients.put(serviceAccount.getKey(), apiClient);
        }
        return apiClient;
    }

    /**
     * Fetches a document; any answer other than 200 is thrown as a RuntimeException.
     */
    public DocumentInfo getDocumentInfo(long docId) {
        // Base URL plus "/documents/" plus the id, e.g. document 17 becomes "/documents/17" below
        // the base.
        ClientResponse response = client.resource(account.getBaseURL() + DOCUMENTS_PATH + docId)
                .accept(MediaType.APPLICATION_JSON_TYPE)
                .header("Authorization", "Basic " + account.getAuthBasic())
                .get(ClientResponse.class);
        // Only 200 is accepted; other success codes such as 204 also throw.
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            log.error("Error from Breezy for document " + docId + ": " + response.getStatusInfo());
            throw new RuntimeException("Breezy document " + docId + " lookup failed: " + response.getStatus());
        }
        return response.getEntity(DocumentInfo.class);
    }
}
