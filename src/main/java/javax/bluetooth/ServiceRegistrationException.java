package javax.bluetooth;

import java.io.IOException;

/**
 * Thrown when a service record cannot be added to, changed in or removed from the SDDB.
 */
public class ServiceRegistrationException extends IOException {
    public ServiceRegistrationException() {
    }

    public ServiceRegistrationException(String msg) {
        super(msg);
    }
}
