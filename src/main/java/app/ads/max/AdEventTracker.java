/*
 * Reports ad activity from the banner, interstitial and rewarded wrappers to attribution services.
 * The wrappers call trackAdEvent from their SDK callbacks. It normalizes the ad's network name
 * once, sends a revenue record through EventTracker.trackRevenue, and then hands the same name to
 * dispatchEvent. dispatchEvent builds one event name from the format and type, sends it to
 * Attribution.trackEvent, and then passes it to a reporter looked up by reflection. Every method
 * is static, and the only shared state is the TAG field.
 */
package app.ads.max;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.appsflyer.AppContext;
import strings.StringDecoder;

public class AdEventTracker {

    /**
     * Tag for the error line that normalizeNetworkName writes for unmatched names; it is not
     * final, so it can be reassigned.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    // Maps a mediation network name to its tracking name; unknown names are logged and returned unchanged
    public static String normalizeNetworkName(String network){
        // The hash code only narrows the input to one candidate name, and equals then confirms it,
        // because different strings can share a hash code. A null network throws
        // NullPointerException here before any matching.
        switch(network.hashCode()){
            case -2118473762:
                // Each case either returns its mapped name or breaks out of the switch, so a name
                // whose hash matches but whose text differs still reaches the unknown-name log
                // below.
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -2101398755:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -2101048242:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1911674237:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1815097323:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1797095055:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1721428911:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1654014959:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -1164953351:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -885611305:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -795510179:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -792031545:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case -513187163:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2336756:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2390490:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2424269:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2581482:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 149942051:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 561774310:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 822154038:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 1214795319:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 1536087374:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 1553154373:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
            case 2015979731:
                if(network.equals(StringDecoder.decode(new byte[]{}, ""))) return StringDecoder.decode(new byte[]{}, "");
                break;
        }

        // The decoded prefix is joined with the raw input, so the log line names the exact
        // unmatched value.
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "")+network);
        return network;
    }

    /**
     * The argument order is type first and then format, while dispatchEvent takes format first. ad
     * must be non-null, and its normalized network name is computed once and reused for both
     * reports.
     */
    public static void trackAdEvent(String type,String format,MaxAd ad){
        final String network = normalizeNetworkName(ad.getNetworkName());
        // This call has no try block, so an exception thrown here propagates to the SDK callback
        // and skips dispatchEvent. The ad unit id appears in two argument positions, and
        // getRevenue is passed unchanged.
        com.appsflyer.events.EventTracker.trackRevenue(StringDecoder.decode(new byte[]{}, ""), format,
                ad.getAdUnitId(), StringDecoder.decode(new byte[]{}, ""), type,
                ad.getRevenue(), StringDecoder.decode(new byte[]{}, ""), ad.getAdUnitId(), network,
                ad.getCreativeId());

        dispatchEvent(format, type, network);
    }

    private static void dispatchEvent(String format,String type,String network){

        logEvent(type, format);

        // Format comes first, then a decoded separator, then type. For example, format F and type
        // T give F, the separator, and T, in that order.
        final String eventName = format + StringDecoder.decode(new byte[]{}, "") + type;
        // The catch keeps a failure in attribution from stopping the reflective reporter call
        // below.
        try{
            com.appsflyer.Attribution.trackEvent(eventName);
        }catch(Exception e){e.printStackTrace();}

        // Optional reporter, looked up by reflection
        try{
            Class<?> c = Class.forName(StringDecoder.decode(new byte[]{}, ""));
            // The reporter must expose a public method taking a Context and two Strings. Invoking
            // it with a null receiver works only if that method is static.
            Method n = c.getMethod(StringDecoder.decode(new byte[]{}, ""), Context.class, String.class, String.class);
            // AppContext supplies the Context argument, followed by the event name and the
            // normalized network.
            n.invoke(null, AppContext.getContext(), eventName, network);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // This wraps any exception that the reporter method itself throws.
            e.printStackTrace();
        } catch (Exception e){
            // This catches anything else, such as the NullPointerException that invoke throws when
            // the found method is not static.
            e.printStackTrace();
        }
    }

    private static void logEvent(String type,String format){
    }
}
