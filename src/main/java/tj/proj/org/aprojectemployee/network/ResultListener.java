/*
 * Receives each task's final state, its message and the caller's result code.
 */
package tj.proj.org.aprojectemployee.network;

public abstract interface ResultListener {
  public abstract void onResult(TaskState taskState, String taskMessage, int resultCode);
}
