/*
 * Marker type held by SharedDataManager.seeker; it declares no methods.
 */
package valledor.framework.sharedata;

public interface DataSeeker
{
}
