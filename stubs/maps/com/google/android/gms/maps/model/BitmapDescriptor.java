// Stand-in for Google Maps' BitmapDescriptor (stubs/, see README): the stand-in map shows markers as text, without icons.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
