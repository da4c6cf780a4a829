// Stand-in for the Kookong IR SDK (com.kookong, not served): see README.
// The cloud's brands of a device type.
package com.kookong.app.data;

import java.util.List;

public class BrandList {
    public List<Brand> brandList;

    public static class Brand {
        public int brandId;
        public String cname;
    }
}
