/*
 * Fills a histogram view with a fixed list of values and ignores the passed model. bindModel sets
 * a maximum count of 15 and a start offset taken from the current time through toUtcTime, then
 * hands over 31 values in the order they are added.
 */
package com.caldazo.avengers.presenter;

import static com.caldazo.avengers.helper.FormatUtils.toUtcTime;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathHistView;
import com.caldazo.res.R;

import java.util.ArrayList;
import java.util.List;

public class HistogramPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        MathHistView histView = (MathHistView) viewHelper.id(R.id.hist_view).getView();
        histView.setMaxCount(15);
        // The offset is computed from the clock at each bind, so it changes only when bindModel
        // runs again.
        histView.setStartOffset(toUtcTime(System.currentTimeMillis()));
        List<Integer> points = new ArrayList<>();
        points.add(100);
        points.add(90);
        points.add(80);
        points.add(70);
        points.add(55);
        points.add(88);
        points.add(77);
        points.add(55);
        points.add(88);
        points.add(99);
        points.add(78);
        points.add(56);
        points.add(90);
        points.add(70);
        points.add(45);
        points.add(88);
        points.add(77);
        points.add(87);
        points.add(98);
        points.add(65);
        points.add(78);
        points.add(90);
        points.add(80);
        points.add(70);
        points.add(60);
        // The only value above 100 in the list.
        points.add(140);
        points.add(88);
        points.add(77);
        points.add(98);
        points.add(90);
        points.add(67);
        // The list is built fresh on every bind, so each call hands the view a new list object.
        histView.setPoints(points);
    }
}
