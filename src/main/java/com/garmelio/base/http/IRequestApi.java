package com.garmelio.base.http;

/** Its fields are posted as JSON to getApi(). */
public interface IRequestApi {
    String getApi();
}
