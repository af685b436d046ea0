package se.syletor.android;

public final class Manifest {
  public static final class permission {
    /**
     * Name of the custom permission tied to GCM message delivery for this app.
     */
    public static final String C2D_MESSAGE="com.google.android.gcm.demo.app.permission.C2D_MESSAGE";
  }
}
