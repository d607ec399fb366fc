/*
 * Sends the described request and returns the response it produces.
 */
package app.portal;

import billing.callback.HttpResponse;

public interface ResponseFactory {
    HttpResponse send(RequestState requestState);
}
