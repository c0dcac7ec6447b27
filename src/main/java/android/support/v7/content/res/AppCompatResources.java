/*
 * Resolves color state lists and drawables by resource id for a Context. On API 23 and above,
 * colors come straight from Context.getColorStateList. Below that, getColorStateList checks a
 * per-Context cache, then inflates the XML through ColorStateListInflaterCompat and caches the
 * result, and finally falls back to ContextCompat. Every read or write of the cache happens while
 * holding sColorStateListCacheLock. Drawables are handed entirely to AppCompatDrawableManager.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources
{
  /**
   * Each thread gets one TypedValue, created lazily by getTypedValue and reused by isColorResource
   * so a lookup does not allocate.
   */
  private static final ThreadLocal<TypedValue> TYPED_VALUE = new ThreadLocal();
  /**
   * Keys are held weakly, so a Context that is otherwise unreachable can drop out along with its
   * cached lists; the map is not synchronized by itself, which is why every access goes through
   * the lock below.
   */
  private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateListCache = new WeakHashMap(0);
  private static final Object sColorStateListCacheLock = new Object();
  
  private static void addColorStateListToCache(Context paramContext, int paramInt, ColorStateList paramColorStateList)
  {
    synchronized (sColorStateListCacheLock)
    {
      SparseArray<ColorStateListCacheEntry> localSparseArray = (SparseArray)sColorStateListCache.get(paramContext);
      SparseArray localSparseArray2 = localSparseArray;
      if (localSparseArray == null)
      {
        localSparseArray2 = new SparseArray();
        sColorStateListCache.put(paramContext, localSparseArray2);
      }
      // The entry records the configuration current at insertion, which getColorStateListFromCache
      // later compares against, so a change such as rotation or locale invalidates it.
      localSparseArray2.append(paramInt, new ColorStateListCacheEntry(paramColorStateList, paramContext.getResources().getConfiguration()));
      return;
    }
  }
  
  private static ColorStateList getColorStateListFromCache(Context paramContext, int paramInt)
  {
    synchronized (sColorStateListCacheLock)
    {
      SparseArray localSparseArray = (SparseArray)sColorStateListCache.get(paramContext);
      if (localSparseArray != null)
      {
        int cacheSize = localSparseArray.size();
        if (cacheSize > 0)
        {
          AppCompatResources.ColorStateListCacheEntry localColorStateListCacheEntry = (AppCompatResources.ColorStateListCacheEntry)localSparseArray.get(paramInt);
          if (localColorStateListCacheEntry != null)
          {
            // Cached entries are only valid for the configuration they were inflated under
            if (localColorStateListCacheEntry.configuration.equals(paramContext.getResources().getConfiguration())) {
              return localColorStateListCacheEntry.colorStateList;
            }
            // Evicting the mismatched entry and returning null makes getColorStateList inflate
            // again under the current configuration and re-cache the result.
            localSparseArray.remove(paramInt);
          }
        }
        return null;
      }
      return null;
    }
  }
  
  public static ColorStateList getColorStateList(Context paramContext, int paramInt)
  {
    // From API 23 the platform method is used directly and the cache is never touched.
    if (Build.VERSION.SDK_INT >= 23) {
      return paramContext.getColorStateList(paramInt);
    }
    ColorStateList localColorStateList = getColorStateListFromCache(paramContext, paramInt);
    if (localColorStateList != null) {
      return localColorStateList;
    }
    // Inflation yields null for plain color values or on a parse failure, and both cases fall back
    // to ContextCompat.getColorStateList.
    localColorStateList = inflateColorStateList(paramContext, paramInt);
    if (localColorStateList != null)
    {
      addColorStateListToCache(paramContext, paramInt, localColorStateList);
      return localColorStateList;
    }
    return ContextCompat.getColorStateList(paramContext, paramInt);
  }
  
  public static Drawable getDrawable(Context paramContext, int paramInt)
  {
    return AppCompatDrawableManager.get().getDrawable(paramContext, paramInt);
  }
  
  private static TypedValue getTypedValue()
  {
    // The same instance comes back on every later call from this thread, so a caller must finish
    // reading it before another lookup on that thread overwrites it.
    Object localObject2 = (TypedValue)TYPED_VALUE.get();
    Object localObject1 = localObject2;
    if (localObject2 == null)
    {
      localObject1 = new TypedValue();
      TYPED_VALUE.set((TypedValue)localObject1);
    }
    return (TypedValue)localObject1;
  }
  
  private static ColorStateList inflateColorStateList(Context paramContext, int paramInt)
  {
    if (isColorResource(paramContext, paramInt)) {
      // A plain color value has no XML to parse.
      return null;
    }
    Resources localResources = paramContext.getResources();
    // getXml sits outside the try, so a failure to open the resource propagates instead of being
    // logged.
    XmlResourceParser localXmlResourceParser = localResources.getXml(paramInt);
    try
    {
      // Passing the Context's theme lets theme attributes referenced in the XML resolve.
      return ColorStateListInflaterCompat.createFromXml(localResources, localXmlResourceParser, paramContext.getTheme());
    }
    catch (Exception localException)
    {
      Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", localException);
    }
    return null;
  }
  
  // True when the resource is a plain color value (TypedValue color int types 28..31)
  private static boolean isColorResource(Context paramContext, int paramInt)
  {
    Resources localResources = paramContext.getResources();
    TypedValue localTypedValue = getTypedValue();
    // Passing true resolves references, so an id that aliases another color is judged by its final
    // value.
    localResources.getValue(paramInt, localTypedValue, true);
    return (localTypedValue.type >= 28) && (localTypedValue.type <= 31);
  }
  
  /**
   * An entry is valid only while its configuration equals the Context's current one.
   */
  private static class ColorStateListCacheEntry
  {
    final ColorStateList colorStateList;
    final Configuration configuration;
    
    ColorStateListCacheEntry(ColorStateList paramColorStateList, Configuration paramConfiguration)
    {
      colorStateList = paramColorStateList;
      configuration = paramConfiguration;
    }
  }
}
