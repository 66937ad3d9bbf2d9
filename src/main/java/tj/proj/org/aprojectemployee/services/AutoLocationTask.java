/*
 * A TimerTask whose every run asks the AutoLocationService it was built with to request a
 * location.
 */
package tj.proj.org.aprojectemployee.services;

import java.util.TimerTask;

class AutoLocationTask extends TimerTask {

    final AutoLocationService service;

    @Override
    public void run() {
        service.requestLocation();
    }

    AutoLocationTask(AutoLocationService service) {
        super();
        this.service = service;
    }
}
