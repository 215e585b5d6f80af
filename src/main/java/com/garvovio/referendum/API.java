/*
 * Declares the remote calls as a chain: regions by country id, provinces by region id, districts
 * by province id, then one district's result, which alone has no cache annotation.
 */
package com.garvovio.referendum;

import android.content.Context;

import com.garvovio.referendum.jes.JesDistrict;
import com.garvovio.referendum.jes.JesDistrictResult;
import com.garvovio.referendum.jes.JesProvince;
import com.garvovio.referendum.jes.JesRegion;

import dav.jes.annotations.Get;
import dav.jes.annotations.JesApi;
import dav.jes.annotations.SaveInCache;

@JesApi(baseUrl = "https://www.referendum-data.example/api_minint/")
public interface API {

    @Get(url = "*getRegions")
    @SaveInCache(time = 1)
    JesRegion[] getRegions(int id_country);

    @Get(url = "*getProvince")
    @SaveInCache(time = 1)
    JesProvince[] getProvince(int id_regions);

    @Get(url = "*getDistricts")
    @SaveInCache(time = 1)
    JesDistrict[] getDistricts(int id_province);

    @Get(url = "*getResultsDistrict")
    JesDistrictResult getResultsDistrict(int districts, int id_province);

    class Instance {

        private static API api;

        public static API getAPI(Context c) {
            dav.jes.JesApi.setLOG(true);
            // Builds the implementation on the first call and returns that same static instance
            // afterwards; logging is switched on at every call.
            return api != null ? api : (api = dav.jes.JesApi.init(API.class,c, "/response[0]"));
        }
    }
}
