/*
 * Holds one custom permission name as a string constant for the app to reference.
 */
package rendavik.cs.com.rendavik;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE="com.lcjf.lcjbdlcj.yyjsqq.permission.xenv.RECEIVE";
  }
}
