/*
 * Wrapper whose result field holds a list of BannerBean items.
 */
package com.example.a9hifi.model;

import java.util.List;

public class BannerData {
    public List<BannerBean> result;
}
