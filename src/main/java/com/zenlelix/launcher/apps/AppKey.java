/*
 * Holds identifying strings for one app entry and derives two texts from them: a bracketed display
 * label fixed in the constructor, and a semicolon-separated storage string rebuilt on each call.
 */
package com.zenlelix.launcher.apps;

public final class AppKey
{
  public String label = null;
  public String componentName = null;
  public String extra = null;
  public String packageName = null;
  public String title = null;
  public String subtitle = null;

  public AppKey(String componentName, String extra, String packageName, String title, String subtitle)
  {
    this.componentName = componentName;
    this.extra = extra;
    this.packageName = packageName;
    this.title = title;
    this.subtitle = subtitle;
      // Only non-null parts are joined: title "Mail" and subtitle "Work" with a null extra give
      // "Mail[Work]".
      StringBuffer labelName = new StringBuffer();
      if(title!=null){
          labelName.append(title);
      }

      if (subtitle != null) {
          labelName.append("[");
          labelName.append(subtitle);
          labelName.append("]");
      }

      if (extra != null) {
          labelName.append("[");
          labelName.append(extra);
          labelName.append("]");
      }
      this.label = labelName.toString();
  }

  @Override
  public final String toString()
  {
    return this.label;
  }

  public final String toStorageString()
  {
    StringBuffer buffer = new StringBuffer();
    if (this.title != null)
    {
      buffer.append(this.title);
    }

    // Subtitle is appended even when null, giving the text null, while extra adds a field only
    // when set, so the field count varies.
    buffer.append(";" );
    buffer.append(this.subtitle);

      if (this.extra != null) {
          buffer.append(";");
          buffer.append(this.extra);
      }

    buffer.append(";").append(componentName).append(";").append(packageName).append(";");

    return buffer.toString();
  }
}
