/*
 * Carries the outcome of a service call: a payload of type T, a ResponseStatus, a list of general
 * error messages and a map from a key to that key's messages. Each setter returns the same object,
 * so a whole response can be filled in one chained expression.
 */
package uk.garralix.common.network.service;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import uk.garralix.common.enums.ResponseStatus;

public class ServiceResponse<T> implements Serializable {
    private T data;
    private ResponseStatus status;
    private List<String> errors;
    private Map<String, List<String>> filedErrors;

    public ResponseStatus getStatus() {
        return status;
    }

    /**
     * Returns the raw ServiceResponse, so a chain of setter calls carries on without the type
     * argument T.
     */
    public ServiceResponse setStatus(ResponseStatus status) {
        this.status = status;
        return this;
    }

    public T getData() {
        return data;
    }

    public ServiceResponse setData(T data) {
        this.data = data;
        return this;
    }

    public List<String> getErrors() {
        return errors;
    }

    public ServiceResponse setErrors(List<String> errors) {
        this.errors = errors;
        return this;
    }

    public Map<String, List<String>> getFiledErrors() {
        return filedErrors;
    }

    public ServiceResponse setFiledErrors(Map<String, List<String>> filedErrors) {
        this.filedErrors = filedErrors;
        return this;
    }

}
