/*
 * Shows an nrs score series as a spline chart held in chart. Each constructor runs initChart,
 * which fills markers, passes the label, data set and marker lists plus styling to chart in
 * configureChart, and then hands chart to attachChart. setChartLabers and setchartDataSet refill
 * those lists in place. invalidate re-runs addMarkers and configureChart before the redraw, so the
 * refilled lists reach chart again.
 */
package com.velrerel.suns.doctor.my.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import org.b.a.a_2;
import org.b.a.b_2;
import org.b.a.c_2;
import org.b.a.e;
import org.b.a.f;
import org.b.d.d.g;
import org.b.d.o;
import org.b.d.v;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SplineChartView extends BaseChartView {



    private String logTag = "SplineChart04View";

    private b_2 chart = new b_2();

    /**
     * configureChart passes these same list objects to chart on every run, so the setters clear
     * and refill them rather than replacing them.
     */
    private LinkedList<String> chartLabels = new LinkedList<String>();
    private LinkedList<c_2> dataSets = new LinkedList<c_2>();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<a_2> markers = new LinkedList<a_2>();


    public SplineChartView(Context context) {
        super(context);
        initChart();
    }


    public SplineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart();
    }

    public SplineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }




    /**
     * Markers are filled before configureChart passes the list, and chart is attached only after
     * it is configured.
     */
    private void initChart() {

        initPlaceholder();
        addSampleLines();
        addMarkers();
        configureChart();

        attachChart(this, chart);
    }

    private void configureChart() {



        // Any exception stops configuration partway and is only logged, so chart keeps whatever
        // settings were applied before it.
        try {



            // Four padding values from BaseChartView; the first and third get the extra results of
            // org.b.b.a_2.a for 10f and 20f.
            int[] pad = getBarLnDefaultSpadding();
            chart.a(pad[0] + org.b.b.a_2.a(getContext(), 10f), pad[1], pad[2] + org.b.b.a_2.a(getContext(), 20f), pad[3]);
            chart.a("过去31天的nrs 曲线图");
            chart.b("(nrs)");


            chart.f().a("nrs分数 ");
            chart.f().a().setColor(Color.BLACK);

            chart.M();

            // The label, data set and marker fields go to chart here on each run.
            chart.a(chartLabels);
            chart.b(dataSets);
            chart.c(markers);
            chart.c().a(10d);
            chart.c().b(1d);

            chart.d().a(1d);
            chart.b(false);
            chart.a(false);
            g style = chart.D();
            style.a();
            style.c();

            chart.c().c().setColor(

                    Color.rgb(127, 204, 204));
            chart.d().c().setColor(Color.rgb(127, 204, 204));
            chart.c().d().setColor(Color.rgb(127, 204, 204));
            chart.d().d().setColor(Color.rgb(127, 204, 204));

            // Registers a ChartListener bound to this view.
            chart.c().a(new ChartListener(this));

            chart.R();

            chart.N();

            chart.B().b();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, e.toString());
        }
    }


    private void addSampleLines() {

        List<e> pointValuesGo = new ArrayList<e>();
        pointValuesGo.add(new e(1,9 ));
        pointValuesGo.add(new e(2,8));
        pointValuesGo.add(new e(3,7));
        pointValuesGo.add(new e(4, 6));
        pointValuesGo.add(new e(5, 2));
        pointValuesGo.add(new e(6, 10));
        pointValuesGo.add(new e(7, 1));
        f seriesGo = new f(
                "Go",
                pointValuesGo,
                Color.rgb(54, 141, 238));
        seriesGo.g().setStrokeWidth(3f);

        seriesGo.a(v.DASH);

        seriesGo.a(false);
        seriesGo.a(o.HIDE);

        List<e> pointValuesCpp = new ArrayList<e>();
        pointValuesCpp.add(new e(0, 10));
        pointValuesCpp.add(new e(1, 13));
        pointValuesCpp.add(new e(2, 16));
        pointValuesCpp.add(new e(3, 15));
        pointValuesCpp.add(new e(6, 18));
        f seriesCpp = new f(
                "C/C++",
                pointValuesCpp,
                Color.rgb(255, 165, 132));
        seriesCpp.a(false);
        seriesCpp.a(o.HIDE);

        List<e> pointValuesJava = new ArrayList<e>();
        pointValuesJava.add(new e(0,8 ));
        pointValuesJava.add(new e(1, 13));
        pointValuesJava.add(new e(2,11 ));
        pointValuesJava.add(new e(3, 15));
        pointValuesJava.add(new e(6, 16));
        f seriesJava = new f(
                "Java",
                pointValuesJava,
                Color.rgb(77, 184, 73));
        seriesJava.a(false);
        seriesJava.a(o.HIDE);

    }

    private void initPlaceholder() {


    }

    /**
     * Two markers at 3 and 7, each with its own label and color.
     */
    private void addMarkers() {

        markers.add(new a_2(
                "正常",
                3d,
                Color.rgb(35, 172, 57), 3));

        markers.add(new a_2(
                "失控",
                7d,
                Color.rgb(69, 181, 248), 3));


    }

    @Override
    public void drawChart(Canvas canvas) {
        try {
            // Exceptions from chart.t are logged, not rethrown.
            chart.t(canvas);
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
    }

    @Override
    public void invalidate() {
        // Every redraw request re-runs addMarkers and configureChart before handing over to View.
        addMarkers();
        configureChart();
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes the new view width and height to chart.
        chart.c(w, h);
    }



    public void setChartLabers(List<String> list) {

        // Copies list into the existing label list; a null list makes addAll throw.
        this.chartLabels.clear();
        this.chartLabels.addAll(list);


    }

    /**
     * Builds four data sets from list: the full series, a series that keeps the last seven values,
     * and two single-value sets.
     */
    public void setchartDataSet(List<Double> list) {


        this.dataSets.clear();
        LinkedList<Double> values = new LinkedList<Double>();
        LinkedList<Double> values2 = new LinkedList<Double>();

        // The second series keeps only the last seven values
        for (int i = 0; i < list.size(); i++) {
            values.add(list.get(i));
            if (list.size() >= 7 && list.size() != 7) {
                if (i < list.size() - 7) {
                    values2.add(0d);
                } else {
                    values2.add(list.get(i));
                }
            } else {
                values2.add(list.get(i));
            }
        }

        c_2 dataSet = new c_2(
                "nrs分数",
                values,
                Color.parseColor("#00CCCC"));


        dataSet.a(o.DOT);

        c_2 dataSet2 = new c_2(
                "过去七天",
                values2,
                Color.parseColor("#ff6633"));


        dataSet2.a(o.DOT);


        // Single-value sets at 3 and 7 use the same colors as the markers from addMarkers.
        LinkedList<Double> values3 = new LinkedList<Double>();
        values3.add(3d);
        c_2 huxidataSet = new c_2(
                "",
                values3,
                Color.rgb(35, 172, 57));
        huxidataSet.a(o.RECT);

        LinkedList<Double> values4 = new LinkedList<Double>();
        values4.add(7d);
        c_2 mastdataSet = new c_2(
                "",
                values4,
                Color.rgb(69, 181, 248));
        mastdataSet.a(o.RECT);



        // Added in this order, so the full series comes first and the two single-value sets come
        // last.
        dataSets.add(dataSet);
        dataSets.add(dataSet2);

         dataSets.add(huxidataSet);
        dataSets.add(mastdataSet);


    }


}
