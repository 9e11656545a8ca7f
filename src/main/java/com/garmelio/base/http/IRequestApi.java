package com.garmelio.base.http;

/** A request whose fields are posted as JSON to the server path getApi() names. */
public interface IRequestApi {
    String getApi();
}
