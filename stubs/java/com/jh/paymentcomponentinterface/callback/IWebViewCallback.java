/*
 * Stand-in for the payment component's interface (com.jh.paymentcomponentinterface.callback.
 * IWebViewCallback): the JS bridge object of a web page (see WebJsBaseFactory).
 */
package com.jh.paymentcomponentinterface.callback;

public interface IWebViewCallback {
}
