/*
 * Receives byte counts as a transfer advances; DownloadCallback forwards xUtils progress here.
 */
package tj.proj.org.aprojectemployee.network;

public abstract interface ProgressListener
{
  public abstract void onProgress(long total, long current,boolean uploading);
}
