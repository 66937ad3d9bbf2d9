/*
 * Adapters implementing this give each tab an icon resource; populate treats 0 as no icon.
 */
package tj.proj.org.aprojectemployee.views.indecator;

public abstract interface IconProvider
{
  public abstract int getIconRes(int position);
}
