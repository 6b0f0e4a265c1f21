/*
 * Stand-in for the analytics SDK's third-party id kinds (not served): the keys of the ids that
 * travel with the data uploads.
 */
package pro.userx.server.model.request;

public enum ThirdPartyId {
    APPSFLYER
}
