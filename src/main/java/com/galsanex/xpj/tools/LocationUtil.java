/*
 * Wraps the Baidu location SDK in two one-shot asynchronous helpers that report through callbacks.
 * One gets the device's current position and a short address. The other turns an address string
 * into latitude and longitude by forward geocoding. Each creates its own SDK object, delivers one
 * result and then stops or destroys it.
 */
package com.galsanex.xpj.tools;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galsanex.xpj.XPjApplication;

/**
 * 定位相关的类
 */
public class LocationUtil {
    
  /**
   * Starts a new LocationClient for each call and reports the first fix. The callback receives the
   * address with the province, city and district prefix removed, the city, and "lat,lng". Any of
   * these can be an empty string.
   */
  public static void getMyLocation(final GetLocationCallback back) {
        LocationClient  locationClient = new LocationClient(XPjApplication.getAppContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            
            @Override
            public void onReceiveLocation(BDLocation location) {
                String addrStr = "";
                String cityStr = "";
                String lpStr = "";
                if(location != null) {
                    StringBuilder sb = new StringBuilder();
                    if( !TextUtils.isEmpty(location.getProvince()) ){
                        sb.append( location.getProvince() );
                    }
                    if( !TextUtils.isEmpty(location.getCity()) ){
                        sb.append( location.getCity() );
                    }
                    if( !TextUtils.isEmpty(location.getDistrict()) ){
                        sb.append( location.getDistrict() );
                    }
                    // If the SDK gives no full address, addrStr falls back to the city alone.
                    if( !TextUtils.isEmpty(location.getCity()) ){
                        addrStr = addrStr + location.getCity();
                        cityStr = location.getCity();
                    }
                    
                    // Strip the province/city/district prefix from the full address
                    if(!TextUtils.isEmpty(location.getAddrStr())){
                        addrStr = location.getAddrStr();
                        if( !TextUtils.isEmpty(sb.toString()) ){
                            // Example: province "A", city "B", district "C" and full address
                            // "ABCRoad 1" make sb "ABC", so addrStr becomes "Road 1".
                            addrStr = addrStr.replace(sb.toString(), "");
                        }
                    }
                    // Coordinates are reported only when some address text was found, so a fix
                    // without address data gives an empty lpStr.
                    if(!TextUtils.isEmpty(addrStr)){
                        lpStr = location.getLatitude()+","+location.getLongitude();
                    }
                    Log.i("aaa",  "location.city = " +addrStr);
                } else {
                    Toast.makeText(XPjApplication.getAppContext(), "获取定位信息失败或检查是否打开了GPS", Toast.LENGTH_SHORT).show();
                }
                
                // The callback is invoked even when location is null, with three empty strings.
                if( back != null ){
                    back.onComplete(addrStr, cityStr, lpStr);
                }
                // Stopping after the first callback turns the 1000 ms periodic scan set below into
                // a single fix.
                locationClient.stop();
            }
        });
        
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setScanSpan(1000);
        // Requests bd09ll coordinates with address data, which the address building above depends
        // on.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }
    
    /**
     * Geocodes an address and delivers {latitude, longitude} to the callback. The array is {0.0,
     * 0.0} when the address is empty or the search fails.
     */
    public static void getLocationPos(String address,final GetGeoCodeCallback back){
        GeoCoder geoCoder  = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if( result != null ){
                    if( result.error == SearchResult.ERRORNO.NO_ERROR){
                        
                    }
                }
            }
            
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Starts as zeros and is filled only on NO_ERROR, so failures still reach the
                // callback with a two-element array.
                double[] arrResult = new double[2];
                if( result != null ){
                    if( result.error == SearchResult.ERRORNO.NO_ERROR){
                        LatLng location = result.getLocation();
                        arrResult[0] = location.latitude;
                        arrResult[1] = location.longitude;
                        Log.i("aaa", "address.getLatitude() = "+location.latitude);
                        Log.i("aaa", "address.getLongitude() = "+location.longitude);
                    }
                }
                if( back != null ){
                    back.onComplete(arrResult);
                }
                // The GeoCoder is destroyed after its single result, so each call needs a new
                // instance.
                geoCoder.destroy();
            }
        });
        
        if( !TextUtils.isEmpty(address) ){
            GeoCodeOption searchOption = new GeoCodeOption();
            searchOption.address(address);
            // The same string is used as both the address and the city for the search.
            searchOption.city(address);
            geoCoder.geocode(searchOption);
        } else {
            // With an empty address the callback runs synchronously on the calling thread, before
            // this method returns.
            if( back != null ){
                back.onComplete(new double[2]);
            }
            geoCoder.destroy();
        }
    }
    
    public interface GetGeoCodeCallback {
        void onComplete(double[] pos);
    }
    
    public interface GetLocationCallback {
        void onComplete(String address,String city,String locationPos);
    }
}
