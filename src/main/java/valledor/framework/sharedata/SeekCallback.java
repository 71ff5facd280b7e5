/*
 * Receives one integer result; the shown callers pass 2001 or 2000.
 */
package valledor.framework.sharedata;

public abstract interface SeekCallback
{
  public abstract void onResult(int result);
}
