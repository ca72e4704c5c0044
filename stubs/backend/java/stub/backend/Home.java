// Part of the stand-in for the app's backend (see BackendStub).
package stub.backend;

import static stub.backend.BackendStub.num;
import static stub.backend.BackendStub.page;
import static stub.backend.BackendStub.rows;
import static stub.backend.BackendStub.str;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/** Home screen: banner ads and service zones (by name, or near a position). */
final class Home {

    private Home() {
    }

    static JsonObject adList(Req r) {
        return page(r, rows("productAdvs", null));
    }

    static JsonObject zoneList(Req r) {
        String name = r.s("zoneName");
        return page(r, rows("zones", z -> str(z, "zoneName").contains(name)));
    }

    /** Zones within "range" metres of (longitude, latitude), nearest first. */
    static JsonObject closeList(Req r) {
        double lon = r.d("longitude", Double.NaN);
        double lat = r.d("latitude", Double.NaN);
        double range = r.d("range", Double.NaN);
        if (!(Math.abs(lon) <= 180 && Math.abs(lat) <= 90)) {
            throw BackendStub.fail("经纬度有误");
        }
        if (!(range >= 0)) {
            throw BackendStub.fail("范围有误");
        }
        List<JsonObject> near = rows("zones", z -> distance(lon, lat, z) <= range);
        near.sort(Comparator.comparingDouble(z -> distance(lon, lat, z)));
        return page(r, near);
    }

    /** Haversine distance in metres. */
    private static double distance(double lon, double lat, JsonObject zone) {
        double dLat = Math.toRadians(num(zone, "latitude") - lat);
        double dLon = Math.toRadians(num(zone, "longitude") - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(num(zone, "latitude"))) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
