/*
 * Outcomes delivered to ResultListener; UploadTask uses state_unknown when a file to upload is
 * missing.
 */
package tj.proj.org.aprojectemployee.network;

public enum TaskState {
    state_success,
    state_failed,
    state_cancel,
    state_no_network,
    state_unknown,
    state_offline
}
