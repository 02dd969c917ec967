package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.service.model.ProductBean;
import com.elrivel.bizgrow.utils.CONSTANTS;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen where an order is built: pick a dealer (or use the logged-in dealer), load products, set
 * quantities, then pass the chosen lines to AddOrderActivity. Quantities and computed amounts live
 * in the ProductBean objects of productList, not in row views, so they survive scrolling and are
 * what the continue button reads.
 */
public class ProductListActivity extends AppCompatActivity implements View.OnClickListener {
    ListView lvProducts;
    TextView tvLoading, tvContinue, tvDealer;
    LinearLayout llProgressBar;
    ProgressBar pbLoading;
    JSONObject userObject;
    ListView lvDealerList;
    ProgressDialog progressDialog;
    Dialog dealerDialog = null;
    /**
     * Zero means no dealer has been chosen yet. The add, minus and continue handlers refuse to act
     * until this is non-zero.
     */
    int dealerId;
    ArrayList<ProductBean> productList = new ArrayList<>();
    /**
     * Picks which tax rate feeds each line total. It is set from the chosen dealer's state name,
     * or from the session for a dealer login.
     */
    boolean isMHUser = false;
    RequestQueue requestQueue;

    /**
     * Any exception during setup, such as a session missing the "leads" or "state" keys, is caught
     * and shown as the common error toast. The screen stays open with whatever was already set up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_product_list);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Products");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            userObject = CONSTANTS.getSession(ProductListActivity.this);
            lvProducts = (ListView) findViewById(R.id.lvProducts);
            tvLoading = (TextView) findViewById(R.id.tvLoading);
            llProgressBar = (LinearLayout) findViewById(R.id.llProgressBar);
            pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
            tvContinue = (TextView) findViewById(R.id.tvContinue);
            tvContinue.setOnClickListener(ProductListActivity.this);
            tvDealer = (TextView) findViewById(R.id.tvDealer);
            tvDealer.setOnClickListener(ProductListActivity.this);

            // The dealer picker dialog is built once here and reused. tvDealer only shows it; its
            // list is filled when the dealer request returns.
            dealerDialog = new Dialog(ProductListActivity.this);
            dealerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dealerDialog.setContentView(R.layout.taluka_list_dialog);
            dealerDialog.setCancelable(true);
            lvDealerList = (ListView) dealerDialog.findViewById(R.id.lvTalukaList);

            // Without a connection nothing is requested. For non-dealer users dealerId then stays
            // zero, and every action shows the select-dealer toast.
            if (CONSTANTS.haveNetworkConnection(ProductListActivity.this)) {
                if (!CONSTANTS.isDealerLogin) {
                    getAllDealers();
                } else {
                    // The request is asynchronous, so dealerId and isMHUser, set just below, are
                    // in place before the response fills the list and before any row can be
                    // tapped.
                    getAllProducts();
                    // A logged-in dealer orders for itself: the picker is hidden, and the dealer
                    // id comes from the session's own leadId.
                    tvDealer.setVisibility(View.GONE);
                    dealerId = userObject.getJSONObject("leads").getInt("leadId");

                    if (userObject.getJSONObject("leads").getJSONObject("state").getString("stateName").equalsIgnoreCase("Maharashtra")) {
                        isMHUser = true;
                    } else {
                        isMHUser = false;
                    }
                }
            } else {
                Toast.makeText(ProductListActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ProductListActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    // fetch all products
    private void getAllProducts() {
        // Only the first page of 100 products, highest productId first, is requested, so products
        // beyond that are never listed. All paging values are sent as strings.
        try {
            llProgressBar.setVisibility(View.VISIBLE);
            JSONObject objSend = new JSONObject();
            objSend.accumulate("numPerPage", "100");
            objSend.accumulate("orderBy", "productId");
            objSend.accumulate("orderType", "DESC");
            objSend.accumulate("pageNum", "1");
            objSend.accumulate("searchKey", "");

            CONSTANTS.printLog("order add urlll " + CONSTANTS.URL_LIST_PRODUCT + " orders " + objSend.toString());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_PRODUCT, objSend, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        llProgressBar.setVisibility(View.GONE);
                        CONSTANTS.printLog("response of products " + response.toString());
                        if (response.getInt("status") == 200) {
                            // llProgressBar doubles as the message area. It is shown again with
                            // its text replaced and the spinner hidden, so the user sees why the
                            // list is empty.
                            if (response.getJSONArray("result").length() == 0) {
                                Toast.makeText(ProductListActivity.this, "Products not found", Toast.LENGTH_LONG).show();
                                llProgressBar.setVisibility(View.VISIBLE);
                                tvLoading.setText("Products not found");
                                pbLoading.setVisibility(View.GONE);
                            } else {
                                // Reloading, for example after picking another dealer, rebuilds
                                // every bean with quantity zero, so earlier choices are discarded.
                                productList.clear();
                                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                    ProductBean productBean = new ProductBean();
                                    productBean.setProductId(response.getJSONArray("result").getJSONObject(i).getInt("productId"));
                                    productBean.setProductName(response.getJSONArray("result").getJSONObject(i).getString("productName"));
                                    productBean.setProductDesc(response.getJSONArray("result").getJSONObject(i).getString("description"));
                                    productBean.setUnit(response.getJSONArray("result").getJSONObject(i).getString("unit"));
                                    productBean.setProductPrice(response.getJSONArray("result").getJSONObject(i).getDouble("price"));
                                    productBean.setCgst(response.getJSONArray("result").getJSONObject(i).getDouble("cgst"));
                                    productBean.setSgst(response.getJSONArray("result").getJSONObject(i).getDouble("sgst"));
                                    productBean.setIgst(response.getJSONArray("result").getJSONObject(i).getDouble("igst"));
                                    productBean.setQuantity(0);
                                    productBean.setSingleTotalProductPrice(0);

                                    // Only discounts marked Active with sequence "1", "2" or "3"
                                    // are kept, each in the slot matching its sequence. A later
                                    // matching entry for the same sequence overwrites an earlier
                                    // one. getInt drops any fractional part of discountPercent. A
                                    // slot left at zero is treated as no discount in display and
                                    // calculation.
                                    if (response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").length() > 0) {
                                        for (int j = 0; j < response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").length(); j++) {
                                            if (response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getString("status").equalsIgnoreCase("Active") && response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getString("sequence").equalsIgnoreCase("1")) {
                                                productBean.setDiscount1(response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getInt("discountPercent"));
                                                productBean.setDiscountName1(response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getString("discountName"));
                                            }

                                            if (response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getString("status").equalsIgnoreCase("Active") && response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getString("sequence").equalsIgnoreCase("2")) {
                                                productBean.setDiscount2(response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getInt("discountPercent"));
                                                productBean.setDiscountName2(response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getString("discountName"));
                                            }

                                            if (response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getString("status").equalsIgnoreCase("Active") && response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getString("sequence").equalsIgnoreCase("3")) {
                                                productBean.setDiscount3(response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getInt("discountPercent"));
                                                productBean.setDiscountName3(response.getJSONArray("result").getJSONObject(i).getJSONArray("discounts").getJSONObject(j).getString("discountName"));
                                            }
                                        }
                                    }
                                    productList.add(productBean);
                                }

                                // A new adapter replaces the old one on every load; it shares
                                // productList, which was just cleared and refilled.
                                lvProducts.setAdapter(new ProductAdapter(ProductListActivity.this, productList));
                            }
                        } else {
                            // A non-200 status shows the server's message and leaves the current
                            // list as it was.
                            Toast.makeText(ProductListActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that fails to parse is shown the same way as a network error:
                        // message text in place of the spinner.
                        llProgressBar.setVisibility(View.VISIBLE);
                        tvLoading.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        pbLoading.setVisibility(View.GONE);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    llProgressBar.setVisibility(View.VISIBLE);
                    tvLoading.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    pbLoading.setVisibility(View.GONE);
                    Toast.makeText(ProductListActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();

                }
            }) {
                // Every request carries the JSON content type and a Basic Authorization header
                // built from CONSTANTS.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(ProductListActivity.this);
            // The timeout comes from CONSTANTS.MAX_REQ_TIME; the retry count and backoff are
            // Volley's defaults.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over productList itself, not a copy, so quantity changes made in a row are the
     * values the continue button later reads.
     */
    private class ProductAdapter extends BaseAdapter {
        Activity activity;
        LayoutInflater inflater;
        ArrayList<ProductBean> adptList;

        public ProductAdapter(Activity activity, ArrayList<ProductBean> products) {
            this.adptList = products;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call instead of reusing the recycled view. Each
            // row's listeners are therefore bound to exactly one position, and nothing carries
            // over from another product.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.order_product_list_item, viewGroup, false);

            try {
                TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
                TextView tvProductName = (TextView) view.findViewById(R.id.tvProductName);
                TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                TextView tvMinus = (TextView) view.findViewById(R.id.tvMinus);
                TextView tvAdd = (TextView) view.findViewById(R.id.tvAdd);
                EditText etQuantity = (EditText) view.findViewById(R.id.etQuantity);
                TextView tvDiscount1 = (TextView) view.findViewById(R.id.tvDiscount1);
                TextView tvDiscount2 = (TextView) view.findViewById(R.id.tvDiscount2);
                TextView tvDiscount3 = (TextView) view.findViewById(R.id.tvDiscount3);
                TextView tvUnit = (TextView) view.findViewById(R.id.tvUnit);

                tvProductName.setText(adptList.get(position).getProductName());
                // String.valueOf on a double always shows at least one decimal, so 250 appears as
                // "₹ 250.0".
                tvPrice.setText("\u20b9 " + String.valueOf(adptList.get(position).getProductPrice()));
                tvDesc.setText("Description : " + adptList.get(position).getProductDesc());
                // The text is set before the watcher is attached below, so this initial fill does
                // not run the price calculation.
                etQuantity.setText(String.valueOf(adptList.get(position).getQuantity()));
                tvUnit.setText("Unit : " + adptList.get(position).getUnit());

                // A zero percent hides the discount label; otherwise it reads as the discount
                // name, a dash and the percent, like "name - 10 %".
                if (adptList.get(position).getDiscount1() == 0) {
                    tvDiscount1.setVisibility(View.GONE);
                } else {
                    tvDiscount1.setText(adptList.get(position).getDiscountName1() + " - " + adptList.get(position).getDiscount1() + " %");
                }

                if (adptList.get(position).getDiscount2() == 0) {
                    tvDiscount2.setVisibility(View.GONE);
                } else {
                    tvDiscount2.setText(adptList.get(position).getDiscountName2() + " - " + adptList.get(position).getDiscount2() + " %");
                }
                if (adptList.get(position).getDiscount3() == 0) {
                    tvDiscount3.setVisibility(View.GONE);
                } else {
                    tvDiscount3.setText(adptList.get(position).getDiscountName3() + " - " + adptList.get(position).getDiscount3() + " %");
                }

                tvAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Quantity cannot change until a dealer is known, because isMHUser, which
                        // selects the tax rate, comes from the dealer.
                        if (dealerId == 0) {
                            Toast.makeText(ProductListActivity.this, "Please select dealer first", Toast.LENGTH_LONG).show();
                        } else {
                            double cgst = adptList.get(position).getCgst();
                            double sgst = adptList.get(position).getSgst();
                            double igst = adptList.get(position).getIgst();
                            double singleProdPrice = adptList.get(position).getProductPrice();
                            double cgstSgst = adptList.get(position).getCgst() + adptList.get(position).getSgst();

                            // The bean is updated before the field. setText then fires the text
                            // watcher, which sees the same quantity and recomputes the same
                            // amounts.
                            int quantity = adptList.get(position).getQuantity() + 1;
                            adptList.get(position).setQuantity(quantity);

                            etQuantity.setText(String.valueOf(quantity));

                            // This is the undiscounted line amount; for example, quantity 3 at
                            // 250.0 gives 750.0. Discounts and tax are applied inside
                            // calculateDiscountedAmount.
                            double price = quantity * adptList.get(position).getProductPrice();

                            // The rate used for the line total is cgst plus sgst when isMHUser is
                            // true, igst otherwise. The separate cgst, sgst and igst amounts are
                            // always all computed, each from its own rate.
                            if (isMHUser) {
                                calculateDiscountedAmount(position, price, cgstSgst, adptList.get(position).getDiscount1(), adptList.get(position).getDiscount2(), adptList.get(position).getDiscount3(), singleProdPrice, cgst, sgst, igst);
                            } else {
                                calculateDiscountedAmount(position, price, adptList.get(position).getIgst(), adptList.get(position).getDiscount1(), adptList.get(position).getDiscount2(), adptList.get(position).getDiscount3(), singleProdPrice, cgst, sgst, igst);
                            }
                        }
                    }
                });

                tvMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dealerId == 0) {
                            Toast.makeText(ProductListActivity.this, "Please select dealer first", Toast.LENGTH_LONG).show();
                        } else {
                            double cgst = adptList.get(position).getCgst();
                            double sgst = adptList.get(position).getSgst();
                            double igst = adptList.get(position).getIgst();
                            double singleProdPrice = adptList.get(position).getProductPrice();
                            double cgstSgst = adptList.get(position).getCgst() + adptList.get(position).getSgst();

                            // This button never takes the quantity below zero.
                            if (adptList.get(position).getQuantity() == 0) {
                                Toast.makeText(ProductListActivity.this, "less than 0 not allowed", Toast.LENGTH_LONG).show();
                            } else {
                                int quantity = adptList.get(position).getQuantity() - 1;

                                adptList.get(position).setQuantity(quantity);
                                etQuantity.setText(String.valueOf(quantity));

                                double price = quantity * adptList.get(position).getProductPrice();

                                if (isMHUser) {
                                    calculateDiscountedAmount(position, price, cgstSgst, adptList.get(position).getDiscount1(), adptList.get(position).getDiscount2(), adptList.get(position).getDiscount3(), singleProdPrice, cgst, sgst, igst);
                                } else {
                                    calculateDiscountedAmount(position, price, adptList.get(position).getIgst(), adptList.get(position).getDiscount1(), adptList.get(position).getDiscount2(), adptList.get(position).getDiscount3(), singleProdPrice, cgst, sgst, igst);
                                }
                            }
                        }
                    }
                });

                // Typing a quantity goes through the same calculation as the buttons. Empty text
                // or zero only sets the quantity to zero, and the continue button leaves out any
                // line whose quantity is zero.
                etQuantity.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (etQuantity.getText().toString().isEmpty() || Integer.valueOf(etQuantity.getText().toString()) == 0) {
                            adptList.get(position).setQuantity(0);
                        } else {
                            double cgst = adptList.get(position).getCgst();
                            double sgst = adptList.get(position).getSgst();
                            double igst = adptList.get(position).getIgst();
                            double singleProdPrice = adptList.get(position).getProductPrice();
                            double cgstSgst = adptList.get(position).getCgst() + adptList.get(position).getSgst();

                            // Amounts are computed from the typed value before the new quantity is
                            // stored on the bean.
                            double price = Integer.valueOf(etQuantity.getText().toString()) * adptList.get(position).getProductPrice();
                            if (isMHUser) {
                                calculateDiscountedAmount(position, price, cgstSgst, adptList.get(position).getDiscount1(), adptList.get(position).getDiscount2(), adptList.get(position).getDiscount3(), singleProdPrice, cgst, sgst, igst);
                            } else {
                                calculateDiscountedAmount(position, price, adptList.get(position).getIgst(), adptList.get(position).getDiscount1(), adptList.get(position).getDiscount2(), adptList.get(position).getDiscount3(), singleProdPrice, cgst, sgst, igst);
                            }
                            adptList.get(position).setQuantity(Integer.valueOf(etQuantity.getText().toString()));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Applies the non-zero discounts in order 1, 2, 3, each one on the price left by the one
         * before, then adds tax at cgstSgst percent. For example, a total of 1000 with discounts
         * 10 and 5 becomes 900, then 855. At 18 percent the line total is 855 + 153.9 = 1008.9,
         * and with cgst at 9 the cgst amount is 76.95. The same chain runs on singleProdPrice to
         * give the discounted unit price, which carries no tax. The branches cover all eight
         * zero/non-zero combinations of the three discounts, so every call writes all five amounts
         * on the bean.
         */
        private void calculateDiscountedAmount(int position, double totalPrice, double cgstSgst, double discount1, double discount2, double discount3, double singleProdPrice, double cgst, double sgst, double igst) {

            CONSTANTS.printLog("calculateDiscountedAmounttt totall " + totalPrice + " gstt " + cgstSgst + " disc11  " + discount1 + " dic22 " + discount2 + " disc33 " + discount3 + " single prodct price " + singleProdPrice + " cggst " + cgst + " sgstt " + sgst + " iigst " + igst);
            if (adptList.get(position).getDiscount1() == 0 && adptList.get(position).getDiscount2() == 0 && adptList.get(position).getDiscount3() == 0) {
                CONSTANTS.printLog("no discount present ");

                // With no discount the unit price is unchanged and tax is charged on the full
                // total.
                adptList.get(position).setSingleTotalProductPrice(totalPrice + (cgstSgst * totalPrice) / 100);
                adptList.get(position).setSingleDiscountedProductPrice(singleProdPrice);

                adptList.get(position).setCgstAmount((totalPrice * cgst) / 100);
                adptList.get(position).setSgstAmount((totalPrice * sgst) / 100);
                adptList.get(position).setIgstAmount((totalPrice * igst) / 100);

            } else if (adptList.get(position).getDiscount1() == 0 && adptList.get(position).getDiscount2() == 0 && adptList.get(position).getDiscount3() != 0) {
                CONSTANTS.printLog("only 3rd discount present ");
                double price3 = 0;
                double price5 = 0;

                if (adptList.get(position).getDiscount3() != 0) {
                    // Only discount 3 applies in this branch, directly on the undiscounted total.
                    price3 = totalPrice - ((adptList.get(position).getDiscount3() * totalPrice) / 100);
                    price5 = singleProdPrice - ((adptList.get(position).getDiscount3() * singleProdPrice) / 100);
                }

                adptList.get(position).setSingleTotalProductPrice(price3 + (cgstSgst * price3) / 100);
                adptList.get(position).setSingleDiscountedProductPrice(price5);

                adptList.get(position).setCgstAmount((price3 * cgst) / 100);
                adptList.get(position).setSgstAmount((price3 * sgst) / 100);
                adptList.get(position).setIgstAmount((price3 * igst) / 100);

            } else if (adptList.get(position).getDiscount1() == 0 && adptList.get(position).getDiscount2() != 0 && adptList.get(position).getDiscount3() != 0) {
                CONSTANTS.printLog("2nd and 3rd discount present ");
                double price2 = 0;
                double price3 = 0;
                double price4 = 0;
                double price5 = 0;

                if (adptList.get(position).getDiscount2() != 0) {
                    price2 = totalPrice - ((adptList.get(position).getDiscount2() * totalPrice) / 100);
                    price4 = singleProdPrice - ((adptList.get(position).getDiscount2() * singleProdPrice) / 100);
                }

                if (adptList.get(position).getDiscount3() != 0) {
                    price3 = price2 - ((adptList.get(position).getDiscount3() * price2) / 100);
                    price5 = price4 - ((adptList.get(position).getDiscount3() * price4) / 100);
                }

                adptList.get(position).setSingleTotalProductPrice(price3 + (cgstSgst * price3) / 100);
                adptList.get(position).setSingleDiscountedProductPrice(price5);


                adptList.get(position).setCgstAmount((price3 * cgst) / 100);
                adptList.get(position).setSgstAmount((price3 * sgst) / 100);
                adptList.get(position).setIgstAmount((price3 * igst) / 100);

            } else if (adptList.get(position).getDiscount1() != 0 && adptList.get(position).getDiscount2() != 0 && adptList.get(position).getDiscount3() != 0) {
                CONSTANTS.printLog("all discount present ");
                double price1 = 0;
                double price2 = 0;
                double price3 = 0;
                double price4 = 0;
                double price5 = 0;
                double price6 = 0;

                if (adptList.get(position).getDiscount1() != 0) {
                    // Discounts compound rather than add. Discounts of 10, 5 and 5 percent take
                    // 1000 to 900, 855, then 812.25, not 800.
                    price1 = totalPrice - ((adptList.get(position).getDiscount1() * totalPrice) / 100);
                    price4 = singleProdPrice - ((adptList.get(position).getDiscount1() * singleProdPrice) / 100);
                }

                if (adptList.get(position).getDiscount2() != 0) {
                    price2 = price1 - ((adptList.get(position).getDiscount2() * price1) / 100);
                    price5 = price4 - ((adptList.get(position).getDiscount2() * price4) / 100);
                }

                if (adptList.get(position).getDiscount3() != 0) {
                    price3 = price2 - ((adptList.get(position).getDiscount3() * price2) / 100);
                    price6 = price5 - ((adptList.get(position).getDiscount3() * price5) / 100);
                }

                // Tax is charged on the price left after all three discounts, not on the list
                // price.
                adptList.get(position).setSingleTotalProductPrice(price3 + (cgstSgst * price3) / 100);
                adptList.get(position).setSingleDiscountedProductPrice(price6);

                adptList.get(position).setCgstAmount((price3 * cgst) / 100);
                adptList.get(position).setSgstAmount((price3 * sgst) / 100);
                adptList.get(position).setIgstAmount((price3 * igst) / 100);

            } else if (adptList.get(position).getDiscount1() != 0 && adptList.get(position).getDiscount2() == 0 && adptList.get(position).getDiscount3() == 0) {
                CONSTANTS.printLog("only  1st discount present ");
                double price1 = 0;
                double price4 = 0;


                if (adptList.get(position).getDiscount1() != 0) {
                    price1 = totalPrice - ((adptList.get(position).getDiscount1() * totalPrice) / 100);
                    price4 = singleProdPrice - ((adptList.get(position).getDiscount1() * singleProdPrice) / 100);

                }

                adptList.get(position).setSingleTotalProductPrice(price1 + (cgstSgst * price1) / 100);
                adptList.get(position).setSingleDiscountedProductPrice(price4);


                adptList.get(position).setCgstAmount((price1 * cgst) / 100);
                adptList.get(position).setSgstAmount((price1 * sgst) / 100);
                adptList.get(position).setIgstAmount((price1 * igst) / 100);

            } else if (adptList.get(position).getDiscount1() != 0 && adptList.get(position).getDiscount2() != 0 && adptList.get(position).getDiscount3() == 0) {
                CONSTANTS.printLog("1st and 2nd discount present ");
                double price1 = 0;
                double price2 = 0;
                double price4 = 0;
                double price5 = 0;


                if (adptList.get(position).getDiscount1() != 0) {
                    price1 = totalPrice - ((adptList.get(position).getDiscount1() * totalPrice) / 100);
                    price4 = singleProdPrice - ((adptList.get(position).getDiscount1() * singleProdPrice) / 100);
                }

                if (adptList.get(position).getDiscount2() != 0) {
                    price2 = price1 - ((adptList.get(position).getDiscount2() * price1) / 100);
                    price5 = price4 - ((adptList.get(position).getDiscount2() * price4) / 100);
                }

                adptList.get(position).setSingleTotalProductPrice(price2 + (cgstSgst * price2) / 100);
                adptList.get(position).setSingleDiscountedProductPrice(price5);


                adptList.get(position).setCgstAmount((price2 * cgst) / 100);
                adptList.get(position).setSgstAmount((price2 * sgst) / 100);
                adptList.get(position).setIgstAmount((price2 * igst) / 100);

            } else if (adptList.get(position).getDiscount1() != 0 && adptList.get(position).getDiscount2() == 0 && adptList.get(position).getDiscount3() != 0) {
                CONSTANTS.printLog("1st and 3rd discount present ");
                CONSTANTS.printLog("position " + position + " total " + totalPrice + " gst " + cgstSgst + " disc1 " + discount1 + " disc 2 " + discount2 + " disc3 " + discount3);
                double price1 = 0;
                double price3 = 0;
                double price4 = 0;
                double price5 = 0;


                if (adptList.get(position).getDiscount1() != 0) {
                    price1 = totalPrice - ((adptList.get(position).getDiscount1() * totalPrice) / 100);
                    price4 = singleProdPrice - ((adptList.get(position).getDiscount1() * singleProdPrice) / 100);
                }

                if (adptList.get(position).getDiscount3() != 0) {
                    price3 = price1 - ((adptList.get(position).getDiscount3() * price1) / 100);
                    price5 = price4 - ((adptList.get(position).getDiscount3() * price4) / 100);
                }

                adptList.get(position).setSingleTotalProductPrice(price3 + (cgstSgst * price3) / 100);
                adptList.get(position).setSingleDiscountedProductPrice(price5);

                adptList.get(position).setCgstAmount((price3 * cgst) / 100);
                adptList.get(position).setSgstAmount((price3 * sgst) / 100);
                adptList.get(position).setIgstAmount((price3 * igst) / 100);

            } else if (adptList.get(position).getDiscount1() == 0 && adptList.get(position).getDiscount2() != 0 && adptList.get(position).getDiscount3() == 0) {
                CONSTANTS.printLog("only 2nd discount present ");
                double price2 = 0;
                double price4 = 0;

                if (adptList.get(position).getDiscount2() != 0
                ) {
                    price2 = totalPrice - ((adptList.get(position).getDiscount2() * totalPrice) / 100);
                    price4 = singleProdPrice - ((adptList.get(position).getDiscount2() * singleProdPrice) / 100);
                }

                adptList.get(position).setSingleTotalProductPrice(price2 + (cgstSgst * price2) / 100);
                adptList.get(position).setSingleDiscountedProductPrice(price4);

                adptList.get(position).setCgstAmount((price2 * cgst) / 100);
                adptList.get(position).setSgstAmount((price2 * sgst) / 100);
                adptList.get(position).setIgstAmount((price2 * igst) / 100);
            }
        }
    }


    // handles the continue button and dealer selection
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvContinue:
                try {
                    if (dealerId == 0) {
                        Toast.makeText(ProductListActivity.this, "Please select dealer first", Toast.LENGTH_LONG).show();
                    } else {
                        // Only lines with quantity above zero are included. products_data keeps
                        // the list price and the tax percentages. products_data_to_send carries
                        // the discounted unit price and the computed cgst, sgst and igst amounts.
                        double totalPrice = 0.0;
                        // "#.##" rounds to at most two decimals, half-even by default, and drops
                        // trailing zeros. So 1008.9 stays "1008.9" and 855.0 becomes "855". These
                        // values go into the JSON as strings, not numbers.
                        DecimalFormat twodigit = new DecimalFormat("#.##");
                        JSONArray products_data = new JSONArray();
                        JSONArray products_data_to_send = new JSONArray();
                        CONSTANTS.printLog("sizee " + productList.size());

                        for (int z = 0; z < productList.size(); z++) {
                            if (productList.get(z).getQuantity() > 0) {
                                JSONObject prodObj = new JSONObject();
                                JSONObject prodObjToSend = new JSONObject();

                                prodObj.accumulate("productId", productList.get(z).getProductId());
                                prodObj.accumulate("productPrice", productList.get(z).getProductPrice());
                                prodObj.accumulate("unit", productList.get(z).getUnit());
                                prodObj.accumulate("quantity", productList.get(z).getQuantity());
                                prodObj.accumulate("cgst", productList.get(z).getCgst());
                                prodObj.accumulate("sgst", productList.get(z).getSgst());
                                prodObj.accumulate("igst", productList.get(z).getIgst());
                                prodObj.accumulate("totalAmount", twodigit.format(productList.get(z).getSingleTotalProductPrice()));
                                prodObj.accumulate("productName", productList.get(z).getProductName());
                                prodObj.accumulate("discount1", productList.get(z).getDiscount1());
                                prodObj.accumulate("discount1Name", productList.get(z).getDiscountName1());
                                prodObj.accumulate("discount2", productList.get(z).getDiscount2());
                                prodObj.accumulate("discount2Name", productList.get(z).getDiscountName2());
                                prodObj.accumulate("discount3", productList.get(z).getDiscount3());
                                prodObj.accumulate("discount3Name", productList.get(z).getDiscountName3());

                                prodObjToSend.accumulate("productId", productList.get(z).getProductId());
                                prodObjToSend.accumulate("unit", productList.get(z).getUnit());
                                prodObjToSend.accumulate("quantity", productList.get(z).getQuantity());
                                prodObjToSend.accumulate("cgst", twodigit.format(productList.get(z).getCgstAmount()));
                                prodObjToSend.accumulate("sgst", twodigit.format(productList.get(z).getSgstAmount()));
                                prodObjToSend.accumulate("igst", twodigit.format(productList.get(z).getIgstAmount()));
                                prodObjToSend.accumulate("productPrice", twodigit.format(productList.get(z).getSingleDiscountedProductPrice()));
                                prodObjToSend.accumulate("totalAmount", twodigit.format(productList.get(z).getSingleTotalProductPrice()));
                                prodObjToSend.accumulate("productName", productList.get(z).getProductName());
                                prodObjToSend.accumulate("discount1", productList.get(z).getDiscount1());
                                prodObjToSend.accumulate("discount1Name", productList.get(z).getDiscountName1());
                                prodObjToSend.accumulate("discount2", productList.get(z).getDiscount2());
                                prodObjToSend.accumulate("discount2Name", productList.get(z).getDiscountName2());
                                prodObjToSend.accumulate("discount3", productList.get(z).getDiscount3());
                                prodObjToSend.accumulate("discount3Name", productList.get(z).getDiscountName3());

                                products_data.put(prodObj);
                                products_data_to_send.put(prodObjToSend);

                                // The total is summed from unrounded line totals and formatted
                                // only once at the end, so it can differ by a cent from the sum of
                                // the formatted line amounts.
                                totalPrice = totalPrice + productList.get(z).getSingleTotalProductPrice();
                            }
                        }

                        // Empty here means no product has a quantity above zero.
                        if (products_data.length() == 0) {
                            Toast.makeText(ProductListActivity.this, "Please select product", Toast.LENGTH_LONG).show();
                        } else {
                            CONSTANTS.printLog("senddd " + products_data + " products_data_to_send " + products_data_to_send.toString());
                            Intent backtoAdd = new Intent(ProductListActivity.this, AddOrderActivity.class);
                            backtoAdd.putExtra("products_data", products_data.toString());
                            backtoAdd.putExtra("products_data_to_send", products_data_to_send.toString());
                            backtoAdd.putExtra("total_price", String.valueOf(twodigit.format(totalPrice)));
                            // Every extra is a string, including dealerId, the total and the
                            // "yes"/"no" tax flag.
                            backtoAdd.putExtra("dealerId", String.valueOf(dealerId));
                            if (isMHUser) {
                                backtoAdd.putExtra("mhUser", "yes");
                            } else {
                                backtoAdd.putExtra("mhUser", "no");
                            }
                            startActivity(backtoAdd);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ProductListActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;

            // Opening the picker before the dealer list has loaded shows an empty list.
            case R.id.tvDealer:
                dealerDialog.show();
                break;

        }
    }

    // get dealer based on se or sm
    private void getAllDealers() {
        // The progress dialog cannot be cancelled. Every path below dismisses it: success, parse
        // failure, network error and setup failure.
        try {
            progressDialog = new ProgressDialog(ProductListActivity.this);
            progressDialog.setMessage("Fetching all dealers please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            JSONObject objSend = new JSONObject();

            // A sales manager is identified by userId, a sales executive by userNumber sent as
            // "userNo". For any other login the request body is empty.
            if (CONSTANTS.isSalesManagerLogin) {
                objSend.accumulate("userId", userObject.getString("userId"));
            } else if (CONSTANTS.isSalesExecutiveLogin) {
                objSend.accumulate("userNo", userObject.getString("userNumber"));
            }

            CONSTANTS.printLog("dealers list urlll " + CONSTANTS.URL_LIST_SE_SM_DEALER + " delaer obj " + objSend.toString());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_SE_SM_DEALER, objSend, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of dealer " + response.toString());
                        if (response.getInt("status") == 200) {
                            if (response.getInt("status") == 200) {
                                if (response.getJSONArray("result").length() > 0) {
                                    lvDealerList.setAdapter(new DealerAdpter(ProductListActivity.this, response.getJSONArray("result")));
                                } else {
                                    Toast.makeText(ProductListActivity.this, CONSTANTS.NO_DATA_MSG, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ProductListActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ProductListActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(ProductListActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

            };

            RequestQueue queue = Volley.newRequestQueue(ProductListActivity.this);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ProductListActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Adapter over the raw dealer JSON array; tapping a row selects that dealer.
     */
    private class DealerAdpter extends BaseAdapter {
        Activity activity;
        LayoutInflater inflater;
        JSONArray adptArr;

        public DealerAdpter(Activity activity, JSONArray jsonArray) {
            this.adptArr = jsonArray;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);

            try {
                TextView tvTalukaName = (TextView) view.findViewById(R.id.tvTalukaName);

                if (adptArr.getJSONObject(position).getString("leads") == "null") {
                    tvTalukaName.setVisibility(View.GONE);
                } else {
                    tvTalukaName.setText(adptArr.getJSONObject(position).getJSONObject("leads").getString("firmName"));
                }

                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking a dealer sets the id, closes the dialog and sets isMHUser from
                        // that dealer's state, then reloads products. All quantities therefore
                        // start again from zero under the new tax rule.
                        try {
                            tvDealer.setText(adptArr.getJSONObject(position).getJSONObject("leads").getString("firmName"));
                            dealerId = adptArr.getJSONObject(position).getJSONObject("leads").getInt("leadId");
                            dealerDialog.dismiss();

                            if (adptArr.getJSONObject(position).getJSONObject("leads").getJSONObject("state").getString("stateName").equalsIgnoreCase("Maharashtra")) {
                                isMHUser = true;
                            } else {
                                isMHUser = false;
                            }

                            if (CONSTANTS.haveNetworkConnection(ProductListActivity.this)) {
                                getAllProducts();
                            } else {
                                Toast.makeText(ProductListActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
