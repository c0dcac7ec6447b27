/*
 * Form for creating an AIGC work. It loads the model types from the model list endpoint, shows
 * each type as a tab of model grids, and for the chosen model fills the quantity, resolution and
 * Lora category lists; it then submits the title, keywords and choices to the works add endpoint.
 * Selection runs as a cascade: selectModelType, then selectModel, then updateLoraTabs,
 * selectQuantity and selectResolution, which finish in updatePriceText. State is held both in the
 * index fields and in the isSelected flags of the bean objects that the child list fragments
 * render. Request ids 3004 and 3017 route the callbacks, and an AigcEvent whose what is 2 resets
 * the form.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AutoLineLayoutManager;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.base.util.JsonUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.aigc.LoraModel;
import com.pelnotia.gamebox.bean.aigc.Model;
import com.pelnotia.gamebox.bean.aigc.ModelType;
import com.pelnotia.gamebox.bean.aigc.Quantity;
import com.pelnotia.gamebox.bean.aigc.Resolution;
import com.pelnotia.gamebox.bean.aigc.WorksDetail;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.helper.HintStyler;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.ui.aigc.adapter.KeywordAdapter;
import com.pelnotia.gamebox.ui.aigc.adapter.WorksItemAdapter;
import com.pelnotia.gamebox.ui.aigc.dialog.AigcWorksNoticeDialog;
import com.pelnotia.gamebox.ui.aigc.dialog.AigcWorksWaitDialog;
import com.pelnotia.gamebox.ui.aigc.view.AigcTabLayout;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.ModelViewPager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AigcWorksCreateFragment extends BaseFragment implements View.OnClickListener {

    private EditText titleEdit;
    private EditText keywordsEdit;
    private TextView keywordTryView;
    private TextView createButton;
    private TextView manualSelectView;
    private RecyclerView keywordRecycler;
    private KeywordAdapter keywordAdapter;
    private RecyclerView quantityRecycler;
    private WorksItemAdapter quantityAdapter;
    private RecyclerView resolutionRecycler;
    private WorksItemAdapter resolutionAdapter;
    private List<ModelType> modelTypes;
    private List<Model> models;
    private List<Quantity> quantities;
    private List<Resolution> resolutions;
    private List<LoraModel> selectedLoras;
    private Model selectedModel;
    private Quantity selectedQuantity;
    private Resolution selectedResolution;
    /**
     * Maps category name to the Lora list of selectedModel and is replaced on every
     * updateLoraTabs; createWorks collects the selected Loras across all of its values.
     */
    private Map<String, List<LoraModel>> loraCategoryMap;
    /**
     * modelTypeIndex indexes modelTypes and modelIndex indexes that type's model list;
     * selectQuantity and selectResolution read models.get(modelIndex), so both must be valid
     * before they run.
     */
    private int modelTypeIndex = 0, modelIndex = 0;

    private WorksDetail worksDetail;

    private AigcTabLayout modelTabLayout;
    private ModelViewPager modelPager;

    private TabPagerAdapter loraPagerAdapter;
    private AigcTabLayout loraTabLayout;
    private ModelViewPager loraPager;

    /**
     * modelFragments runs parallel to modelTypes: fragment i shows modelTypes.get(i), and the page
     * listener and selectModel look fragments up by type index.
     */
    List<Fragment> modelFragments = new ArrayList<>();
    List<Fragment> loraFragments = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_aigc_works_create;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here lets onReCreate receive AigcEvent on the main thread.
        EventBusHelper.register(this);
        if (getArguments() != null) {
            // When a WorksDetail is passed in, its keyword fills the keyword box once the model
            // list has loaded.
            worksDetail = (WorksDetail) getArguments().getSerializable("works");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        modelTabLayout = (AigcTabLayout) findView(R.id.tab_model);
        modelPager = (ModelViewPager) findView(R.id.vp_model);
        loraTabLayout = (AigcTabLayout) findView(R.id.tab_lora_model);
        loraPager = (ModelViewPager) findView(R.id.vp_lora_model);

        // The buttons and adapters are created before the request is sent, because the success
        // path calls updatePriceText on createButton and sets data on quantityAdapter and
        // resolutionAdapter.
        initViews();
        initKeywordList();
        initQuantityList();
        initResolutionList();
        requestModelList();
    }

    private void initViews() {
        titleEdit = (EditText) findView(R.id.et_works_title);
        keywordsEdit = (EditText) findView(R.id.et_works_keywords);
        HintStyler.setHintSize(titleEdit, getString(R.string.works_title_hint), 16);
        HintStyler.setHintSize(keywordsEdit, getString(R.string.works_keyword_hint), 16);

        keywordTryView = (TextView) findView(R.id.tv_keyword_try);
        createButton = (TextView) findView(R.id.tv_works_create);
        manualSelectView = (TextView) findView(R.id.tv_manual_select);

        keywordTryView.setOnClickListener(this);
        createButton.setOnClickListener(this);
        manualSelectView.setOnClickListener(this);
    }

    private void initKeywordList() {
        keywordRecycler = (RecyclerView) findView(R.id.rv_manual_keyword);
        AutoLineLayoutManager manager = new AutoLineLayoutManager();
        keywordRecycler.setLayoutManager(manager);

        keywordAdapter = new KeywordAdapter(getContext());
        keywordRecycler.setAdapter(keywordAdapter);
        keywordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // String.valueOf turns the adapter item into the keyword text; appendKeyword then
                // rejects it if already present.
                String keyword = String.valueOf(keywordAdapter.getItem(position));
                appendKeyword(keyword);
            }
        });
    }

    private void initQuantityList() {
        quantityRecycler = (RecyclerView) findView(R.id.rv_quantity);
        quantityAdapter = new WorksItemAdapter<>();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        quantityRecycler.setLayoutManager(manager);
        quantityRecycler.setAdapter(quantityAdapter);
        quantityAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectQuantity(position);
            }
        });
    }

    private void initResolutionList() {
        resolutionRecycler = (RecyclerView) findView(R.id.rv_resolution);
        resolutionAdapter = new WorksItemAdapter<>();
        AutoLineLayoutManager manager = new AutoLineLayoutManager();
        resolutionRecycler.setLayoutManager(manager);
        resolutionRecycler.setAdapter(resolutionAdapter);
        resolutionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectResolution(position);
            }
        });
    }

    private void requestModelList() {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/model/list");
        request.setRequestId(3004);
        request.setLoadingView(findView(R.id.works_create_loading));
        request.setShowLoading(true);
        request.setRequestType(0);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call action) {
        if (3004 == requestId) {
            // When the parsed list is empty, no type, model, tab or price is set up.
            modelTypes = response.parseList(ModelType.class);
            if (CommonUtils.isNotEmpty(modelTypes)) {
                if (worksDetail != null) {
                    fillKeywordsFromDetail();
                }

                // Selects the stored type (0 on the first load) before the tabs exist; this
                // cascades to model 0, quantity 0, resolution 0 and the Lora tabs, and the
                // fragment refresh inside selectModel is skipped because modelFragments is still
                // empty.
                selectModelType(modelTypeIndex);

                // 模型列表
                setupModelTabs();

                // 按模型填充 Lora 目录
                updateLoraTabs();
            }
        } else if (3017 == requestId) {
            // The submit response's data string is parsed as an integer for the wait dialog; a
            // non-numeric string makes parseInt throw NumberFormatException.
            Integer integer = Integer.parseInt(response.getDataString());
            AigcWorksWaitDialog.newInstance(integer).showSelf();
        }
        // Runs for both request ids to hide the loading state.
        setLoadingVisible(false);
    }

    private void fillKeywordsFromDetail() {
        if (worksDetail != null) {
            keywordsEdit.setText(worksDetail.getKeyword());
        }
    }

    private void setupModelTabs() {
        modelFragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // maxLine holds the longest model list, so the pager's first height fits the tallest page.
        int maxLine = 0;
        for (int i = 0; i < modelTypes.size(); i++) {
            ModelType type = modelTypes.get(i);
            if (type.getModelList() != null) {
                if (type.getModelList().size() > maxLine) {
                    maxLine = type.getModelList().size();
                }
            }
            titles.add(type.getName());
            AigcModelListFragment fragment = AigcModelListFragment.newInstance(i, type);
            // The click selects a model in the type at modelTypeIndex, which the page listener
            // keeps equal to the visible page, then redraws this tab.
            fragment.setOnModelClickListener(new AigcModelListFragment.OnModelClickListener() {
                @Override
                public void onModelClick(int position) {
                    selectModel(position);
                    fragment.refreshList();
                }
            });
            modelFragments.add(fragment);
        }

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setFragments(modelFragments);
        adapter.setTitles(titles);
        ViewGroup.LayoutParams layoutParams = modelPager.getLayoutParams();
        // Ceiling division by three columns at 150dp per row: 7 models give 7 / 3 = 2 plus 1 = 3
        // rows, so 450dp; 6 models give 2 rows, so 300dp; 0 models give height 0.
        int lines = ((maxLine % 3) == 0 ? (maxLine / 3) : (maxLine / 3) + 1);
        layoutParams.height = ViewUtils.dpToPx(lines * 150);
        modelPager.setLayoutParams(layoutParams);
        modelPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so switching types does not
        // recreate their fragments.
        modelPager.setOffscreenPageLimit(2);
        modelPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Switching pages resets the selection to the first model of the new type, along
                // with its quantity, resolution and Lora tabs.
                selectModelType(i);
                AigcModelListFragment f = (AigcModelListFragment) modelFragments.get(i);
                f.refreshList();

                ModelType type = modelTypes.get(i);
                if (type.getModelList() != null) {
                    int size = type.getModelList().size();
                    // The height is resized to the new page's model count; when the type's list is
                    // null, the previous height is kept.
                    ViewGroup.LayoutParams layoutParams = modelPager.getLayoutParams();
                    int lines = ((size % 3) == 0 ? (size / 3) : (size / 3) + 1);
                    layoutParams.height = ViewUtils.dpToPx(lines * 150);
                    modelPager.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        modelTabLayout.setupWithViewPager(modelPager);
    }

    private void updateLoraTabs() {
        loraFragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // A null selectedModel or an empty map hides the whole Lora section in the else branch.
        loraCategoryMap = selectedModel != null ? selectedModel.getLoraCategoryMap() : null;
        if (loraCategoryMap != null && loraCategoryMap.size() != 0) {
            loraTabLayout.setVisibility(View.VISIBLE);
            loraPager.setVisibility(View.VISIBLE);
            findView(R.id.ll_lora_model).setVisibility(View.VISIBLE);
            int index = 0;
            int maxLine = 0;
            // Tab order follows the key iteration order of the Map returned by getLoraCategoryMap.
            for (String categoryName : loraCategoryMap.keySet()) {
                List<LoraModel> loraModels = loraCategoryMap.get(categoryName);
                if (loraModels != null) {
                    if (loraModels.size() > maxLine) {
                        maxLine = loraModels.size();
                    }
                }
                titles.add(categoryName);
                AigcLoraModelListFragment fragment = AigcLoraModelListFragment.newInstance(index);
                fragment.setModels(loraModels);
                fragment.setOnModelSelectListener(new AigcLoraModelListFragment.OnModelSelectListener() {
                    @Override
                    public void onModelSelected(int position) {
                        // selectedLoras points to the category list clicked last; createWorks
                        // reads the picks of every category.
                        setSelectedLoras(loraModels);
                        // Toggles the flag on the LoraModel held in loraCategoryMap, so several
                        // Loras per category can be picked; createWorks reads these flags.
                        LoraModel loraModel = loraModels.get(position);
                        loraModel.setSelected(!loraModel.isSelected());
                        fragment.notifyDataChanged();
                    }
                });
                loraFragments.add(fragment);
                index++;
            }

            // One adapter is kept across model changes; each call swaps in the new fragments and
            // titles and then notifies it.
            if (loraPagerAdapter == null) {
                loraPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            }
            loraPagerAdapter.setFragments(loraFragments);
            loraPagerAdapter.setTitles(titles);

            loraPagerAdapter.notifyDataSetChanged();

            ViewGroup.LayoutParams layoutParams = loraPager.getLayoutParams();
            // Same ceiling as the model grid at 90dp per row: 4 Loras give 2 rows, so 180dp.
            int lines = ((maxLine % 3) == 0 ? (maxLine / 3) : (maxLine / 3) + 1);
            layoutParams.height = ViewUtils.dpToPx(lines * 90);
            loraPager.setLayoutParams(layoutParams);

            loraPager.setAdapter(loraPagerAdapter);
            loraPager.setOffscreenPageLimit(2);
            loraPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    AigcLoraModelListFragment fragment = (AigcLoraModelListFragment) loraFragments.get(i);
                    fragment.notifyDataChanged();

                    List<LoraModel> loraModels = fragment.getModels();
                    if (loraModels != null) {
                        int size = loraModels.size();
                        ViewGroup.LayoutParams layoutParams = loraPager.getLayoutParams();
                        int lines = ((size % 3) == 0 ? (size / 3) : (size / 3) + 1);
                        layoutParams.height = ViewUtils.dpToPx(lines * 90);
                        loraPager.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            loraTabLayout.setupWithViewPager(loraPager);
        } else {
            loraTabLayout.setVisibility(View.GONE);
            loraPager.setVisibility(View.GONE);
            findView(R.id.ll_lora_model).setVisibility(View.GONE);
        }
    }

    private void setSelectedLoras(List<LoraModel> loraModels) {
        selectedLoras = loraModels;
    }

    /**
     * index must lie within modelTypes, because selectModel reads modelTypes.get(modelTypeIndex);
     * only the matching type is flagged and shown in the pager.
     */
    void selectModelType(int index) {
        modelTypeIndex = index;
        for (int i = 0; i < modelTypes.size(); i++) {
            ModelType type = modelTypes.get(i);
            if (i == index) {
                type.setSelected(true);
                modelPager.setCurrentItem(i);
            } else {
                type.setSelected(false);
            }
        }
        // Switching type always starts again from that type's first model.
        selectModel(0);
    }

    void selectModel(int position) {
        // models is re-read from the current type on each call, so the quantity and resolution
        // methods read the right list.
        models = modelTypes.get(modelTypeIndex).getModelList();
        modelIndex = position;
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            if (i == modelIndex) {
                model.setSelected(true);
                selectedModel = model;

                // The guard covers the first cascade from onRequestSuccess, which runs before
                // setupModelTabs has filled modelFragments.
                if (modelTypeIndex < modelFragments.size()) {
                    AigcModelListFragment f = (AigcModelListFragment) modelFragments.get(modelTypeIndex);
                    if (f != null) {
                        f.refreshList();
                    }
                }
                // Rebuilds the Lora tabs from the newly selected model's categories.
                updateLoraTabs();
            } else {
                model.setSelected(false);
            }
        }
        // A model change resets quantity and resolution to their first entries.
        selectQuantity(0);
        selectResolution(0);
    }

    private void selectQuantity(int position) {
        Model currentModel = models.get(modelIndex);
        quantities = new ArrayList<>();
        // New Quantity objects are built from the model's integers on every call; e.g. for [1, 2,
        // 4], position 1 selects the Quantity holding 2.
        for (Integer quantity : currentModel.getQuantityList()) {
            Quantity q = new Quantity().setQuantity(quantity);
            quantities.add(q);
        }

        for (int i = 0; i < quantities.size(); i++) {
            Quantity quantity = quantities.get(i);
            if (i == position) {
                quantity.setSelected(true);
                selectedQuantity = quantity;
            } else {
                quantity.setSelected(false);
            }
        }
        updatePriceText();
        quantityAdapter.setData(quantities);
        quantityAdapter.notifyDataSetChanged();
    }

    private void selectResolution(int position) {
        Model currentModel = models.get(modelIndex);
        // Uses the model's own Resolution objects, so their selected flags stay on the beans
        // between calls.
        resolutions = currentModel.getResolutionList();
        for (int i = 0; i < resolutions.size(); i++) {
            Resolution resolution = resolutions.get(i);
            if (i == position) {
                resolution.setSelected(true);
                selectedResolution = resolution;
            } else {
                resolution.setSelected(false);
            }
        }
        updatePriceText();
        resolutionAdapter.setData(resolutions);
        resolutionAdapter.notifyDataSetChanged();
    }

    private void updatePriceText() {
        // The text changes only once both are chosen; on the first cascade the call from
        // selectQuantity does nothing and the one from selectResolution sets the text.
        if (selectedResolution != null && selectedQuantity != null) {
            BigDecimal price = selectedResolution.getPrice();
            BigDecimal quantity = new BigDecimal(selectedQuantity.getQuantity());
            // Cost is the resolution price times the quantity, shown with two decimals: a price of
            // 1.5 and quantity 4 give 6.00.
            price = price.multiply(quantity);
            createButton.setText("启动Ai创作(消耗" + price.setScale(2) + "豆)");
        }
    }

    private void showManualKeywords() {
        if (selectedModel != null) {
            List<String> keywords = selectedModel.getKeywordList();
            List<String> newKeywords = new ArrayList<>();
            for (String name : keywords) {
                // Each keyword-list entry may hold several keywords separated by an ASCII or
                // full-width comma; e.g. "a，b,c" yields a, b and c.
                List<String> keywordList = new ArrayList<>(Arrays.asList(name.split(",|，")));
                newKeywords.addAll(keywordList);
            }
            keywordAdapter.setNewData(newKeywords);
            keywordAdapter.notifyDataSetChanged();
            keywordRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void appendKeyword(String target) {
        String keywords = keywordsEdit.getText().toString();
        List<String> keywordSet = new ArrayList<>();
        // An empty box stays an empty list, because splitting "" would give one empty keyword.
        if (!StringUtils.isEmpty(keywords)) {
            keywordSet = new ArrayList<>(Arrays.asList(keywords.split(",|，")));
        }

        // A duplicate is not added and a toast is shown; the box is rewritten anyway, joined with
        // ASCII commas, so "a，b" plus "c" becomes "a,b,c".
        if (!keywordSet.contains(target)) {
            keywordSet.add(target);
        } else {
            Toast.makeText(getContext(), "关键词已添加，换一个吧~", Toast.LENGTH_SHORT).show();
        }
        keywordsEdit.setText(String.join(",", keywordSet));
    }

    void tryNextKeyword() {
        String keywords = keywordsEdit.getText().toString();
        List<String> keywordSet = new ArrayList<>();
        if (!StringUtils.isEmpty(keywords)) {
            keywordSet = new ArrayList<>(Arrays.asList(keywords.split(",|，")));
        }

        if (selectedModel != null) {
            // Walks the entries in order and stops at the first one that has keywords not yet in
            // the box, then adds all of them at once; with entries "a,b" and "c,d" and box "a,b",
            // the result is "a,b,c,d".
            List<String> prompts = selectedModel.getKeywordList();
            List<String> available = new ArrayList<>();
            for (String prompt : prompts) {
                List<String> keywordList = new ArrayList<>(Arrays.asList(prompt.split(",|，")));

                available = new ArrayList<>();
                for (String keyword : keywordList) {
                    if (!keywordSet.contains(keyword)) {
                        available.add(keyword);
                    }
                }
                if (available.size() > 0) {
                    break;
                }
            }
            // Reached when every entry is already fully used or the model has no keywords; the box
            // is left unchanged.
            if (available.size() == 0) {
                Toast.makeText(getActivity(), "没有更多关键词了", Toast.LENGTH_LONG).show();
            } else {
                keywordSet.addAll(available);
                keywordsEdit.setText(String.join(",", keywordSet));
            }
        }
    }

    void createWorks() {
        String title = titleEdit.getText().toString();
        String keywords = keywordsEdit.getText().toString();
        // Only emptiness is checked, title first; the keyword text is sent exactly as typed.
        if (StringUtils.isEmpty(title)) {
            Toast.makeText(getActivity(), "请输入标题", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtils.isEmpty(keywords)) {
            Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_LONG).show();
            return;
        }
        // When the model has no Lora categories, the list sent is empty.
        List<LoraModel> loraModels = new ArrayList<>();
        if (loraCategoryMap != null) {
            for (List<LoraModel> categoryLoras : loraCategoryMap.values()) {
                for (LoraModel loraModel : categoryLoras) {
                    if (loraModel.isSelected()) {
                        loraModels.add(loraModel);
                    }
                }
            }
        }

        // Returns without a message when no model is selected; selectedQuantity and
        // selectedResolution are set by the same cascade that sets selectedModel.
        if (selectedModel == null) {
            return;
        }
        submitWorks(title, keywords, selectedModel.getId(), selectedQuantity.getQuantity(), selectedResolution.getName(), loraModels);
    }

    private void submitWorks(String title, String keywords, int selectedModelId, int quantity, String name, List<LoraModel> loraModels) {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/works/add");
        request.setRequestId(3017);
        // The user's token goes in a header, while the form fields go in as parameters.
        request.addHeader("token", UserManager.getToken());
        request.setRequestType(2);

        request.addParam("title", title);
        request.addParam("keyword", keywords);
        request.addParam("modelId", selectedModelId);
        request.addParam("quantity", quantity);
        request.addParam("resolutionName", name);
        // The selected LoraModel objects are serialized with Gson and passed through
        // JsonUtils.parseJsonArray before being added as one parameter.
        request.addParam("loraList", JsonUtils.parseJsonArray(GsonUtils.toJson(loraModels)));

        request.execute(this);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call action, Exception e) {
        setLoadingVisible(false);
        if (3017 == requestId) {
            // A failed submit shows the server message in a notice dialog; every failure,
            // including the model list request, also shows it as a toast.
            AigcWorksNoticeDialog.newInstance(response.message).showSelf();
        }
        Toast.makeText(getContext(), response.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_works_create) {
            createWorks();
        } else if (id == R.id.tv_keyword_try) {
            tryNextKeyword();
        } else if (id == R.id.tv_manual_select) {
            showManualKeywords();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReCreate(AigcEvent event) {
        // Event code 2 clears both text boxes and returns to the first type; selectModelType(0)
        // also moves the pager to page 0 and resets model, quantity, resolution and Lora tabs.
        if (2 == event.what) {
            titleEdit.setText("");
            keywordsEdit.setText("");
            selectModelType(0);
        }
    }
}
