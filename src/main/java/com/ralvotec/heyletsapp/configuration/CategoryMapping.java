/*
 * Keeps the local category table in step with a bundled config file and a remote category list,
 * and serves category lookups and icons from that table. onAppLaunch reads two stored version
 * names to decide whether to load the asset file and whether to fetch from the server. Both paths
 * parse a JSON array of parent categories, each with optional children under "value", then clear
 * the table and insert the result. Parents must be stored before their children, so that each
 * child can point at the stored parent row. Icon bitmaps are decoded from drawables named after
 * the category graphic and kept in a shared LRU cache.
 */
package com.ralvotec.heyletsapp.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.Request;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ValueNode;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Util;
import com.j256.ormlite.stmt.QueryBuilder;
import com.noveogroup.android.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryMapping {
	
	/**
	 * SharedPreferences file holding the two version names that drive onAppLaunch.
	 */
	private final static String PREFERENCES_NAME = "CategoryImagePref";
	/**
	 * Version seen at the previous launch. An empty value means the app has not launched since the
	 * preferences were cleared.
	 */
	private final static String PREF_KEY_LAST_VERSION_NAME = "LAST_VERSION_NAME"; 
	/**
	 * Version recorded after a remote fetch stored its categories. When it differs from the
	 * running version, another fetch is triggered.
	 */
	private final static String PREF_KEY_VERSION_WHEN_REMOTE_UPDATED = "VERSION_WHEN_REMOTE_UPDATED";

	static final int kCacheSize = 200;

	/**
	 * Holds up to 200 category bitmaps keyed by category id. With LruCache's default entry size of
	 * one, kCacheSize counts bitmaps, not bytes.
	 */
	static LruCache<Long, Bitmap> lruCache = new LruCache<Long, Bitmap>(kCacheSize);
	
	/**
	 * Reads the bundled configuration/config.json into one buffer sized by available(), takes the
	 * array at matchfilters.experience and replaces the category table with it. It returns false
	 * only on an IOException. A null parse result is logged, leaves the table untouched and still
	 * returns true.
	 */
	private static boolean loadInitialConfig() {
		boolean success = false;

		String bufferString = null;
        InputStream inputStream = null;
        
        try {
			inputStream = MainApplication.getContext().getAssets().open("configuration/config.json");

            int size = inputStream.available();
            byte[] buffer = new byte[size];

            inputStream.read(buffer);

            inputStream.close();

			bufferString = new String(buffer);
			ObjectMapper mapper = new ObjectMapper();
			JsonNode rootNode = mapper.readTree(bufferString);
			JsonNode experienceNode = rootNode.get("matchfilters").get("experience");

			ArrayList<HLCategory> listCategories = parseCategoriesFromTreeNode(experienceNode, mapper);
			if(listCategories == null) {
				Log.e("Categories should not be null!");
			}
			else {
				DatabaseManager.getInstance().getHelper().clearTable(HLCategory.class);
				insertCategoriesIntoDB(listCategories);
			}
			success = true;
        } catch (IOException ex) {
        	Log.e(ex);
        }

		return success;
	}
	
	/**
	 * Turns a JSON array of parents into one flat list in which each parent is followed by its
	 * children, and each child is given that parent. Any failure, including a parent missing its
	 * id, graphic or label, discards the whole list and returns null, so callers never store part
	 * of a set.
	 */
	private static ArrayList<HLCategory> parseCategoriesFromTreeNode(TreeNode nodeCategories, ObjectMapper mapper) {
		ArrayList<HLCategory> listCategories = new ArrayList<HLCategory>();
		try {
			// Each parent category is added before its subcategories, so the parent is known when they are stored.
			for (int parentCounter = 0; parentCounter < nodeCategories.size(); parentCounter++) {
				TreeNode nodeParentCategory = nodeCategories.get(parentCounter);
				HLCategory parentCategory = parentCategoryFromNode(nodeParentCategory);
				assert parentCategory != null;
				if (parentCategory == null) {
					throw new IllegalArgumentException("Category without id, graphic or label");
				}
				listCategories.add(parentCategory);

				// If the parent category has something in "value", it means it has subcategory(s).
				if (nodeParentCategory.get("value") != null) {
					TreeNode nodeChildCategories = nodeCategories.get(parentCounter).get("value");
					// Children under "value" are mapped straight to HLCategory objects by Jackson,
					// without the field checks applied to parents.
					HLCategory[] childCategories = mapper.treeToValue(nodeChildCategories, HLCategory[].class);
					if (childCategories != null) {
						for (HLCategory category : childCategories) {
							assert category != null;

							category.setParent(parentCategory);
							listCategories.add(category);
						}
					}
					
				}
			}
	    }
	    catch (Exception ex) {
	    	Log.e(ex);
	    	listCategories = null;
	    }

		return listCategories;
	}
	
	/**
	 * Reads id, graphic and label from the node. A missing field makes get return null, the call
	 * on that null throws, and the catch returns null, which the caller treats as invalid input.
	 */
	private static HLCategory parentCategoryFromNode(TreeNode node) {
		HLCategory category = null;

		try {
			Long categoryId = ((ValueNode)node.get("id")).longValue();
			String graphic = ((ValueNode)node.get("graphic")).textValue();
	    	String label = ((ValueNode)node.get("label")).textValue();

	    	assert graphic != null;
	    	assert label != null;
	    	assert categoryId != null;

	    	category = new HLCategory();
	    	category.setCategoryID(categoryId);
			category.setName(label);
			category.setIconTitle(graphic);
	    }
	    catch (Exception ex) {
	    	Log.e(ex);
	    	category = null;
	    }

		return category;
	}
	
	/**
	 * Inserts the categories in list order and returns false at the first SQLException, leaving
	 * the rows already inserted in place. Entries with no name or named "All" are skipped.
	 */
	private static boolean insertCategoriesIntoDB(ArrayList<HLCategory> categories) {
		// We have this map because a parent category is also a class instance,
		// only the parent instance has been inserted into db can have valid ID.
		HashMap<Long, HLCategory> mapInsertedParentCategories = new HashMap<Long, HLCategory>();

		for (HLCategory category : categories) {
			assert category != null;
			assert category.getName() != null;
			if (category.getName() == null || category.getName().equals("All")) {
				continue;
			}

			try {
				category.setCreatedAt(new Date());
				category.setUpdatedAt(new Date());

				if (category.getParent() != null) {
					// The child's parent is swapped for the stored instance with the same
					// categoryID. The lookup finds it only if that parent came earlier in the
					// list, which the parse order provides.
					HLCategory parentCategory = mapInsertedParentCategories.get(category.getParent().getCategoryID());
					assert parentCategory != null;
					category.setParent(parentCategory);
					DatabaseManager.getCategoryDao().create(category);
				}
				else {
					DatabaseManager.getCategoryDao().create(category);
					// After we insert the category into db, we query it back to get the stored instance.
					HLCategory storedCategory = (HLCategory) DatabaseManager.getCategoryDao().queryForId(category.getCategoryID());
					mapInsertedParentCategories.put(storedCategory.getCategoryID(), storedCategory);
				}
			} catch (SQLException e) {
				Log.e(e);
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Requests the category list with fixed region and mainConfig parameters. On a response whose
	 * status is "Valid", it replaces the table with the response's "categories" array. Every
	 * failure is only logged, and the stored version is then left unchanged, so the next launch
	 * tries again.
	 */
	private static void remoteFetchTheCategories() {

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>()
        {{
            add(new BasicNameValuePair("region", "SF"));
            add(new BasicNameValuePair("mainConfig", "1"));
        }};
		Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/utilities/getCatsByRegion", null,
                paramsList, new Callback() {
			@Override
			public void onResponse(String response) {
				try {
			        JSONObject jsonResponse = new JSONObject(response);
			        // getString throws a JSONException when status is absent, and the catch below
			        // logs it. Any status other than "Valid" stops here, before the table is
			        // touched.
			        if (jsonResponse.getString("status") == null || !jsonResponse.getString("status").equals("Valid")) {
			        	Log.e("Invalid response status: ", jsonResponse.getString("status"));
			        	return;
			        }
			        
			        ObjectMapper mapper = new ObjectMapper();
			        JsonNode rootNode = mapper.readTree(response);
                    JsonNode categoriesNode = rootNode.get("categories");
                    // If parsing fails, categories is null and the table is left as it was.
                    ArrayList<HLCategory> categories = parseCategoriesFromTreeNode(categoriesNode, mapper);
                    if (categories == null) {
                        return;
                    }

					DatabaseManager.getInstance().getHelper().clearTable(HLCategory.class);
                    
                    if (insertCategoriesIntoDB(categories)) {
                    	// Record the version once the categories have been stored, so the remote fetch
                    	// is repeated only when the app version changes.
                    	SharedPreferences pref = MainApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);                    
                    	pref.edit().putString(PREF_KEY_VERSION_WHEN_REMOTE_UPDATED, Util.getAppVersionName()).commit();
                    }

				} catch (JSONException e) {
					Log.e(e);
				} catch (JsonProcessingException e) {
					Log.e(e);
				} catch (IOException e) {
					Log.e(e);
				} catch (Exception e) {
					Log.e(e);
				}
			}

			@Override
			public void onError(Throwable error) {
				Log.e(error);
			}
		});
		
		NetworkMan.getInstance().executeRequest(request);
	}
    
    public static void onDBRecreated() {
    	// When local DB has been recreated, we clear the preferences.
    	// Then, it is determined that we need to load initial config into DB in the onAppLaunch()
    	SharedPreferences pref = MainApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	pref.edit().clear().commit();
    	
        // With the preferences now empty, this launch check takes the first-launch path: it
        // reloads the bundled file and also starts a remote fetch.
        CategoryMapping.onAppLaunch(MainApplication.getContext());
    }
    
    // On the first launch the bundled config file is loaded into the DB. The categories are fetched from remote
    // on the first launch and whenever the current app version differs from VERSION_WHEN_REMOTE_UPDATED.
    public static void onAppLaunch(Context context) {
    	// Let's ensure is it not empty first
    	String versionName = Util.getAppVersionName();
    	assert versionName.length() > 0;
    	
    	SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	// Both keys default to empty, so a cleared preference file reads as a first launch and as
    	// a state where no fetch has ever succeeded.
    	String prefLastVersionName = pref.getString(PREF_KEY_LAST_VERSION_NAME, "");
    	String prefVersionNameRemoteUpdated = pref.getString(PREF_KEY_VERSION_WHEN_REMOTE_UPDATED, "");
    	
    	boolean shouldUpdateFromRemote = false; // NO by default
    	if (prefLastVersionName.length() < 1) {
    		// Suppose this is the first time to launch the app, we load from the bundled config file. 
    		// And it should be updated!  
    		CategoryMapping.loadInitialConfig();
    		shouldUpdateFromRemote = true;
    	}
    	else {
	    	// A fetch is needed when the version stored after the last successful fetch differs
	    	// from the running one, for example after an update, or when no fetch has succeeded
	    	// yet.
	    	if (!prefVersionNameRemoteUpdated.equals(versionName)) {
	    		shouldUpdateFromRemote = true;
	    	}
    	}
		
    	// Should equal to the current version
    	pref.edit().putString(PREF_KEY_LAST_VERSION_NAME, versionName).commit();
    	
    	// The result is not used here
    	getLocalParentCategories();
    	
    	// The fetch runs through NetworkMan. Its callback later clears and refills the table,
    	// replacing what loadInitialConfig stored during this launch.
    	if (shouldUpdateFromRemote) {
    		remoteFetchTheCategories();
    	}
    }
    
    /**
     * Returns the cached bitmap. On a miss, it looks the category up by id and decodes its
     * drawable, whose name is the icon title lower-cased with '-' and '&' turned into '_', so
     * "A-&-B" becomes "a___b". An unknown id, a failed decode or an exception returns null and
     * caches nothing, so the next call tries again.
     */
    public static Bitmap getBitmapByCategoryId(Long categoryId) {
    	Bitmap bitmap = lruCache.get(categoryId);
    	if (bitmap == null) {
    			
    		try {
	    		HLCategory category = (HLCategory) DatabaseManager.getCategoryDao().queryForId(categoryId);
	    		Context context = MainApplication.getContext();
	    		
	    		if (category == null) 
					return null;
				
                String imageName = category.getIconTitle().toLowerCase().replace("-", "_").replace("&", "_");
                int imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
				bitmap = BitmapFactory.decodeResource(MainApplication.getContext().getResources(), imageId);

                assert bitmap != null;

                if (bitmap == null) {
	    			return null;
	    		}
	    		
	    		lruCache.put(categoryId, bitmap);
	    		
    		} catch (Exception ex) {
    			Log.e(ex);
    			return null;
    		}
    	}
    	
    	return bitmap;
    }

	/**
	 * Looks the category up by its categoryID column and returns the first match. A null id, no
	 * match or an SQL failure gives null.
	 */
	public static HLCategory getCategory(Long categoryId) {
		HLCategory category = null;

		if (categoryId == null) {
			Log.e("categoryId should not be null!");
			return category;
		}

		try {
			QueryBuilder<HLCategory, Integer> qb = DatabaseManager.getCategoryDao().queryBuilder();
			qb.where().
			        eq("categoryID", categoryId);
			List<HLCategory> result = qb.query();

			if (result != null && result.size() > 0) {
				category = result.get(0);
			}
		} catch (SQLException e) {
			Log.e(e);
		}

		return category;
	}
	
	/**
	 * Top-level categories are the rows with no parentCategoryId, sorted by categoryID in
	 * ascending order. On an SQL failure, the empty list created above is returned.
	 */
	public static List<HLCategory> getLocalParentCategories() {
		List<HLCategory> categories = new ArrayList<HLCategory>();
		
		try {
			QueryBuilder<HLCategory, Integer> qb = DatabaseManager.getCategoryDao().queryBuilder();
			qb.where().isNull("parentCategoryId");
			qb.orderBy("categoryID", true);
			categories = qb.query();
		} catch (SQLException e) {
			Log.e(e);
		}
		
		return categories;
	}
}
