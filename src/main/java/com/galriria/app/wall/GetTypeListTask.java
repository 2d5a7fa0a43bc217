/*
 * Loads the app category list from the server off the UI thread and builds the category screen
 * from it. onPreExecute hides the content and starts a loading animation. doInBackground posts a
 * JSON request and parses the XML reply into TypeBean objects. onPostExecute stops the animation,
 * shows the content, and turns the first four categories into tiles that open ListActivity. When
 * more than four categories arrive, the grid also gets an adapter over the whole list, and a null
 * result becomes a failure toast.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public  class GetTypeListTask extends AsyncTask<Object, Object, List<TypeBean>> {
    /**
     * Appended to GlobalVariable.getAppServer() to form the request address.
     */
    private final String GET_CATEGORY_URL = "/MobileInterface/GetAppCategoryList";

    /**
     * These views are passed in by the caller: the task switches content and ll_anim between shown
     * and hidden, and adds tiles to layout.
     */
    private Context context;
    private LinearLayout layout;
    private LinearLayout ll_anim;
    private RelativeLayout content;
    private MyGridView gridView;
    private AnimationDrawable drawable;
    private ImageView anim;

    public GetTypeListTask(Context context, LinearLayout layout, MyGridView gridView, RelativeLayout content, LinearLayout ll_anim, ImageView anim) {
        super();
        this.context = context;
        this.layout = layout;
        this.gridView = gridView;
        this.anim = anim;
        this.content = content;
        this.ll_anim = ll_anim;
    }

    @Override
    protected void onPreExecute() {
        content.setVisibility(View.GONE);
        ll_anim.setVisibility(View.VISIBLE);
        // The ImageView's drawable must be an AnimationDrawable or this cast throws; it is kept in
        // a field so onPostExecute can stop it.
        this.drawable = (AnimationDrawable) anim.getDrawable();
        this.drawable.start();
    }

    @Override
    protected List<TypeBean> doInBackground(Object... params) {
        // Stays null if any step throws, and onPostExecute reports that as a load failure.
        List<TypeBean> list = null;
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ClientType", GlobalVariable.ClientType);
            jsonObject.put("Version", GlobalVariable.Version);
            jsonObject.put("AppKey", "APP_KEY_PLACEHOLDER");

            // The request body carries client type, version and key; the reply stream is read as
            // XML by parserXML.
            HttpEntity entity = HttpUtils.getHttpEntityFormJson(this.context, jsonObject, GlobalVariable.getAppServer() + this.GET_CATEGORY_URL);
            InputStream is = HttpUtils.getPlaintextInputStreamFromHttpEntity(entity);
            // parserXML returns null for a nonzero result code, otherwise a list that may be
            // empty.
            list = parserXML(is);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        return list;
    }


    @Override
    protected void onPostExecute(List<TypeBean> result) {
        // Runs on the UI thread; the animation is stopped and hidden first, so the content is
        // shown whether or not loading worked.
        this.drawable.stop();
        ll_anim.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // An empty list is not null, so it skips the toast and adds no tiles.
        if (result == null) {
            ToastUtil.show(context, context.getString( R.string.loading_fail));
        } else {
            // i is the tile count capped at four: 7 categories give 4 and 2 give 2. It is passed
            // to the grid adapter and then reused as the loop index.
            int i = result.size() >= 4 ? 4 : result.size();
            // The grid is shown only with more than four categories; with exactly four, all fit as
            // tiles and the grid keeps its current visibility.
            if (result.size() > 4){
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new MoreTypeGridViewAdapter(context,result,i));
            }
            for (i = 0; i < result.size() && i < 4; i++) {
                TypeView view = new TypeView(context, i,result.get(i));
                view.setOnClickListener(new ViewListener(result.get(i).getCategoryName(),result.get(i).getCategoryID()));
                // Width 0 with weight 1 shares the row equally among the tiles, so four tiles each
                // get a quarter.
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.WRAP_CONTENT,1);
                layout.addView(view, para);
            }
        }

    }

    /**
     * Pull-parses the reply. A result element whose code attribute is not "0" makes it return null
     * at once. Each info element starts a new TypeBean filled from categoryID, categoryName and
     * categoryIcon. On a parse or IO error, the beans gathered so far are returned.
     */
    private List<TypeBean> parserXML(InputStream is) {
        List<TypeBean> mlist = new ArrayList<>();
        TypeBean bean = null;
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            int type = xmlPullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("result".equals(xmlPullParser.getName())) {
                            int count = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String att = xmlPullParser.getAttributeName(i);
                                if ("code".equals(att)) {
                                    String att_value = xmlPullParser.getAttributeValue(i);
                                    // For example, code="0" lets parsing go on, while code="1"
                                    // returns null and discards any beans already read.
                                    if (!att_value.equals("0")) {
                                        return null;
                                    }
                                }
                            }
                        }else if ("info".equals(xmlPullParser.getName())) {
                            bean = new TypeBean();
                            int count = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String att = xmlPullParser.getAttributeName(i);
                                if ("categoryID".equals(att)) {
                                    String att_value = xmlPullParser.getAttributeValue(i);
                                    bean.setCategoryID(att_value);
                                } else if ("categoryName".equals(att)) {
                                    String att_value = xmlPullParser.getAttributeValue(i);
                                    bean.setCategoryName(att_value);
                                } else if ("categoryIcon".equals(att)) {
                                    String att_value = xmlPullParser.getAttributeValue(i);
                                    bean.setCategoryIcon(att_value);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("info".equals(xmlPullParser.getName())) {
                            // Adding at the end tag means each bean is added once, with all its
                            // attributes already set from the start tag.
                            mlist.add(bean);
                        }
                        break;

                    default:
                        break;
                }
                type = xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mlist;

    }

    /**
     * Holds one category's name and id, and opens ListActivity with both as extras when its tile
     * is tapped.
     */
    private class ViewListener implements View.OnClickListener {
        String CategoryName;
        String CategoryId;

        public ViewListener(String CategoryName, String CategoryId) {
            this.CategoryName = CategoryName;
            this.CategoryId = CategoryId;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GetTypeListTask.this.context, ListActivity.class);
            // These keys are the constants ListActivity reads back in initData.
            intent.putExtra(ListActivity.EXTRA_CATEGORY_ID, CategoryId);
            intent.putExtra(ListActivity.EXTRA_CATEGORY_NAME, CategoryName);
            GetTypeListTask.this.context.startActivity(intent);
        }
    }
}
