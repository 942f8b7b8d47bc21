/*
 * Abstracts running one Request and returning the raw Apache HttpResponse; ServerRequestImplTwo
 * calls it and handles the status and body itself, while I/O failures surface as IOException.
 */
package com.lanveria.boyaaad.network;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface HttpWorker {
	HttpResponse doHttpRquest(Request<?> request) throws IOException;
}
