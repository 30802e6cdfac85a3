/*
 * Wraps a single name; equality, hash code and text form all depend on that name alone.
 */
package com.prineto.toro.model;

public class SimpleObject {

  /**
   * Defaults to empty, not null, so equals and hashCode can use it directly.
   */
  public String name = "";

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SimpleObject that = (SimpleObject) o;
    return name.equals(that.name);
  }

  @Override public int hashCode() {
    return name.hashCode();
  }

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder("SimpleObject{");
    sb.append("name='").append(name).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
