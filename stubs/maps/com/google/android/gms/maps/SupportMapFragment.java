// Stand-in for Google Maps' SupportMapFragment (stubs/, see README): the app only declares a field of it.
package com.google.android.gms.maps;

public class SupportMapFragment extends android.support.v4.app.Fragment {
}
