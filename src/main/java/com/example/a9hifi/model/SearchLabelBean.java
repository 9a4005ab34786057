/*
 * Wrapper whose item field holds a list of SearchBean entries.
 */
package com.example.a9hifi.model;

import java.util.List;

public class SearchLabelBean {
    public List<SearchBean> item;
}
