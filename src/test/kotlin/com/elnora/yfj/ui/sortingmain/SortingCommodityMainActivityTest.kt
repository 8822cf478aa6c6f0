/*
 * Tests the sorting commodity main screen under Robolectric against a stub server. The tests cover
 * the goods list on the left, the grid of rows for the chosen goods, filters and search, the sort
 * popups, the date menu, the guide overlay and posted events. Each test logs in through StubApi
 * and opens the screen with build or open. It then acts through tap, pick or direct clicks and
 * waits with idleUntil for asynchronous loads before asserting. The left and rows helpers read the
 * lists back out of the views. After each test, stop tears down every screen it created and then
 * the server.
 */
package com.elnora.yfj.ui.sortingmain

import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.NumberPicker
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.SettingActivity
import com.elnora.yfj.StubApi
import com.elnora.yfj.StubApi.idleUntil
import com.elnora.yfj.StubApi.shown
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.dialog.MenuDialogFragment
import com.elnora.yfj.dialog.WheelDialogFragment
import com.elnora.yfj.event.LogoutEvent
import com.elnora.yfj.event.SwitchSortingTypeEvent
import com.elnora.yfj.model.SortingCommodityTimeRange
import com.elnora.yfj.ui.pbs.PrintBluetoothSettingActivity
import com.elnora.yfj.ui.wbs.WeighBluetoothSettingActivity
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.SPUtils
import com.fasterxml.jackson.databind.node.ArrayNode
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SortingCommodityMainActivityTest {

    /**
     * Started when the class is instantiated; JUnit creates a new instance for each test method,
     * so each test gets its own server, which stop() closes.
     */
    private val server = StubApi.startApp()

    /** The screens a test opened, closed after it so that their timers end with it. */
    private val screens = ArrayList<ActivityController<SortingCommodityMainActivity>>()

    @After
    fun stop() {
        // Each controller is walked back in the reverse of the create, start, resume order that
        // setup() drove, before the server itself stops.
        screens.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /**
     * The controller is recorded before the activity is returned, so stop() tears it down even if
     * the test fails later.
     */
    private fun build() = Robolectric.buildActivity(SortingCommodityMainActivity::class.java).setup().also { screens.add(it) }.get()

    private fun open(): SortingCommodityMainActivity {
        val main = build()
        // Waits for the grid adapter to exist, used as the sign that the first load finished; the
        // unreachable-server test calls build() directly and waits on the error view instead.
        idleUntil { grid(main).adapter != null }
        return main
    }

    private fun grid(main: SortingCommodityMainActivity) = main.findViewById<GridView>(R.id.mSortingCommodityGridView)

    /** The names in the goods (or customers) list on the left. */
    private fun left(main: SortingCommodityMainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.mSortingCommodityListView)
        // Robolectric does no layout on its own, so the list is measured and laid out in a tall
        // box; without it findViewHolderForAdapterPosition returns null and the !! below throws.
        list.measure(0, 0)
        list.layout(0, 0, 400, 4000)
        // Reads one name per adapter position; a position that is not bound at this size fails on
        // !! rather than being skipped.
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.mSortingCommodityItemName).text.toString()
        }
    }

    /** The customer (or goods) names of the grid's rows. */
    private fun rows(main: SortingCommodityMainActivity): List<String?> {
        val adapter = grid(main).adapter as SortingCommodityGridAdapter
        // A row shows its customer name when it has one, else its product name, so the helper
        // reads the grid the same way whichever of the two the rows carry.
        return adapter.listData.map { it.customerName ?: it.productName }
    }

    private fun visible(main: SortingCommodityMainActivity, id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps row position of the popup the last tap opened, once it shows with its rows. */
    private fun pick(main: SortingCommodityMainActivity, position: Int, list: Int = 0) {
        // Set inside the polling lambda so the row found on the last poll can be clicked once
        // waiting ends.
        var row: View? = null
        idleUntil {
            // Only a popup that is showing counts, since latestPopupWindow can still be an earlier
            // one until the new one appears.
            val content = shadowOf(main.application).latestPopupWindow?.takeIf { it.isShowing }?.contentView
            // The content is either one RecyclerView or a group of them side by side, where list
            // picks the child by index; the type filter passes 0, 1 and 2.
            val recycler = (if (content is RecyclerView) content else (content as? ViewGroup)?.getChildAt(list)) as? RecyclerView
            row = recycler?.findViewHolderForAdapterPosition(position)?.itemView
            // Polling continues until the view holder at position exists, meaning the popup has
            // bound that row.
            row != null
        }
        row!!.performClick()
    }

    private fun tap(main: SortingCommodityMainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        // Lets the work started by the click run before the caller asserts.
        StubApi.idle()
    }


    @Test
    fun loadsTheGoodsThenTheFirstGoodsRows() {
        // The stub data yields four goods with none sorted, and the first goods has three customer
        // rows, none sorted, shown as sorted/total counts.
        StubApi.login()
        val main = open()
        assertEquals(listOf("大白菜", "上海青", "土豆", "脐橙"), left(main))
        assertEquals("0/4", main.findViewById<TextView>(R.id.mSortedCommodityCount).text.toString())
        assertEquals(listOf("青禾菜行", "海港酒楼", "阳光食堂"), rows(main))
        assertEquals("0/3", main.findViewById<TextView>(R.id.textNum).text.toString())
        assertTrue(visible(main, R.id.mSortingCommodityContent))
        assertTrue(visible(main, R.id.mSortingCommodityGridView))
    }

    @Test
    fun anUnreachableServerShowsTheErrorPageAndRetryReloads() {
        StubApi.login()
        // Points the API at a loopback port where nothing listens, so the first load fails and the
        // error page shows.
        System.setProperty(ApiManager.SERVER_URL, "http://127.0.0.1:1/")
        val main = build()
        idleUntil { visible(main, R.id.mSortingCommodityError) }
        assertTrue(visible(main, R.id.mSortingCommodityError))
        assertFalse(visible(main, R.id.mSortingCommodityContent))
        // The stub URL is restored before the retry click so that the reload reaches the server.
        System.setProperty(ApiManager.SERVER_URL, server.url)
        main.findViewById<View>(R.id.mSortingCommodityClickError).performClick()
        idleUntil { visible(main, R.id.mSortingCommodityContent) }
        assertTrue(visible(main, R.id.mSortingCommodityContent))
        assertEquals(4, left(main).size)
    }

    @Test
    fun tappingGoodsShowsItsRowsAndProgress() {
        StubApi.login()
        val main = open()
        // Position 1 is the second goods; the test clicks its inner mSortingGridItem view rather
        // than the row root.
        main.findViewById<RecyclerView>(R.id.mSortingCommodityListView).findViewHolderForAdapterPosition(1)!!
                .itemView.findViewById<View>(R.id.mSortingGridItem).performClick()
        idleUntil { rows(main).size == 2 }
        assertEquals("上海青", main.findViewById<TextView>(R.id.mSortingCommodityName).text.toString())
        assertEquals(listOf("青禾菜行", "阳光食堂"), rows(main))
        // One of this goods' two rows is already sorted, hence 1/2.
        assertEquals("1/2", main.findViewById<TextView>(R.id.textNum).text.toString())
    }

    @Test
    fun gridTogglesColumnsAndSortPopupsReorder() {
        StubApi.login()
        val main = open()
        // One tap gives three columns and saves the choice under IS_NINE_ITEM.
        tap(main, R.id.toggleLayout)
        assertEquals(3, grid(main).numColumns)
        assertEquals(true, SPUtils.get(main, Contants.IS_NINE_ITEM, false))
        tap(main, R.id.mCommoditySummarySort)
        // Option 2 of the summary sort popup reorders the grid rows; the wait ends once the second
        // row has moved.
        pick(main, 2)
        idleUntil { rows(main)[1] == "阳光食堂" }
        assertEquals(listOf("青禾菜行", "阳光食堂", "海港酒楼"), rows(main))
        tap(main, R.id.mCommoditySort)
        // Option 2 of the goods sort popup reorders the left list, and the button label becomes
        // that option's text.
        pick(main, 2)
        idleUntil { left(main).first() == "脐橙" }
        assertEquals(listOf("脐橙", "大白菜", "土豆", "上海青"), left(main))
        assertEquals("名称降序", main.findViewById<TextView>(R.id.mCommoditySort).text.toString())
    }

    @Test
    fun filtersAndSearchNarrowTheGoods() {
        StubApi.login()
        val main = open()
        tap(main, R.id.groupButton)
        // The third group option leaves one goods; clearCateButton then resets both the group and
        // customer labels and brings back all four.
        pick(main, 2)
        idleUntil { left(main) == listOf("脐橙") }
        assertEquals("水果组", main.findViewById<TextView>(R.id.groupButton).text.toString())
        assertEquals(listOf("脐橙"), left(main))
        tap(main, R.id.clearCateButton)
        idleUntil { left(main).size == 4 }
        assertEquals("全部商品", main.findViewById<TextView>(R.id.groupButton).text.toString())
        assertEquals("全部客户", main.findViewById<TextView>(R.id.customerButton).text.toString())
        tap(main, R.id.statusButton)
        pick(main, 3)
        idleUntil { left(main) == listOf("脐橙") }
        assertEquals(listOf("脐橙"), left(main))
        tap(main, R.id.clearCateButton)
        idleUntil { left(main).size == 4 }
        tap(main, R.id.typeButton)
        // The type popup cascades: each pick fills the next column, so position 1 is picked in
        // lists 0, 1 and 2 in turn, each pick waiting for its column to bind.
        pick(main, 1)
        pick(main, 1, 1)
        pick(main, 1, 2)
        idleUntil { left(main) == listOf("大白菜") }
        assertEquals("白菜", main.findViewById<TextView>(R.id.typeButton).text.toString())
        tap(main, R.id.clearCateButton)
        idleUntil { left(main).size == 4 }
        val search = main.findViewById<EditText>(R.id.searchEditText)
        search.setText("土豆")
        // Search runs on the IME search action rather than on text change, so the action is fired
        // by hand.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { left(main) == listOf("土豆") }
        assertEquals(listOf("土豆"), left(main))
        // clearButton both empties the search box and reloads all four goods.
        tap(main, R.id.clearButton)
        idleUntil { left(main).size == 4 }
        assertEquals("", search.text.toString())
    }

    @Test
    fun theDateOpensTheMenuWhoseOkReloadsForItsRange() {
        StubApi.login()
        val main = open()
        tap(main, R.id.mSortingDate)
        val menu = main.shown<MenuDialogFragment>()
        // The menu's list is laid out by hand so that its dateView row exists and can be clicked.
        menu.view!!.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 600, 2000) }
        menu.view!!.findViewById<View>(R.id.dateView).performClick()
        val wheel = main.shown<WheelDialogFragment>()
        // Reaches the day picker through the wheel's fixed view nesting and calls its listener
        // directly, since NumberPicker.setValue does not notify the listener.
        fun turnDay(container: Int, day: Int) {
            val days = (wheel.view!!.findViewById<ViewGroup>(container).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
            val picker = days.getChildAt(4) as NumberPicker
            shadowOf(picker).onValueChangeListener.onValueChange(picker, picker.value, day)
        }
        // Moving only the end day puts the start after the end, so OK is refused with a toast and
        // the wheel stays open; the start day is then set to match.
        turnDay(R.id.endDateContainer, 17)
        wheel.view!!.findViewById<View>(R.id.btnOK).performClick()
        assertEquals("开始时间不能在结束时间之后", ShadowToast.getTextOfLatestToast())
        turnDay(R.id.startDateContainer, 17)
        assertEquals("2026年12月17日00:00", wheel.view!!.findViewById<TextView>(R.id.startDateView).text.toString())
        wheel.view!!.findViewById<View>(R.id.btnOK).performClick()
        // The wheel must be gone before the menu's own OK is pressed.
        idleUntil { main.supportFragmentManager.fragments.none { it is WheelDialogFragment } }
        menu.view!!.findViewById<View>(R.id.btnOk).performClick()
        idleUntil { main.supportFragmentManager.fragments.isEmpty() }
        // The confirmed range is saved as JSON under LOCAL_TIME_RANGE, spanning the chosen day
        // from midnight to its last second, with deliveryTime as the search field.
        val range = JsonEngineUtil.fromJson(SPUtils.get(main, Contants.LOCAL_TIME_RANGE, "") as String, SortingCommodityTimeRange::class.java)
        assertEquals("2026-12-17 00:00:00", range.beginTime)
        assertEquals("2026-12-17 23:59:59", range.endTime)
        assertEquals("deliveryTime", range.searchTimeType)
        // Only one goods falls in the new range.
        idleUntil { left(main).size == 1 }
        assertEquals(listOf("脐橙"), left(main))
    }

    @Test
    fun aMenuWithoutCustomerLevelsStillConfirms() {
        (server.data.get("customerTypes") as ArrayNode).removeAll()
        StubApi.login()
        val main = open()
        tap(main, R.id.mSortingDate)
        main.shown<MenuDialogFragment>().view!!.findViewById<View>(R.id.btnOk).performClick()
        idleUntil { main.supportFragmentManager.fragments.isEmpty() }
        val range = JsonEngineUtil.fromJson(SPUtils.get(main, Contants.LOCAL_TIME_RANGE, "") as String, SortingCommodityTimeRange::class.java)
        assertEquals("0", range.payStatus)
    }

    @Test
    fun withoutTheOrderSearchRightTheDateAsksForIt() {
        // Logs in as a user without the order search right; tapping the date then opens a dialog
        // whose actionType is orderPermission instead of the menu.
        StubApi.login("helper", "654321")
        val main = open()
        tap(main, R.id.mSortingDate)
        assertEquals("orderPermission", main.shown<DialogFragment>().arguments!!.getString("actionType"))
    }

    @Test
    fun theGuideShowsOnceAndHidesOnTap() {
        StubApi.login()
        val first = open()
        val guide = first.findViewById<View>(R.id.simpleDraweeView)
        // The guide shows on the first open; after a tap it is GONE, and a second screen opened in
        // the same test keeps it hidden, so the seen state outlasts the screen.
        idleUntil { guide.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, guide.visibility)
        guide.performClick()
        assertEquals(View.GONE, guide.visibility)
        val second = open()
        assertEquals(View.GONE, second.findViewById<View>(R.id.simpleDraweeView).visibility)
    }

    @Test
    fun headIconsOpenTheSettingScreensAndEventsSwitchOrClose() {
        StubApi.login()
        val main = open()
        // The shadow records started activities, and nextStartedActivity takes them in order, so
        // each assertion checks the intent from the tap just before it.
        val started = shadowOf(main)
        tap(main, R.id.mAppBluetooth)
        assertEquals(WeighBluetoothSettingActivity::class.java.name, started.nextStartedActivity.component!!.className)
        tap(main, R.id.mSortingCommodityPrint)
        assertEquals(PrintBluetoothSettingActivity::class.java.name, started.nextStartedActivity.component!!.className)
        tap(main, R.id.settingIcon)
        assertEquals(SettingActivity::class.java.name, started.nextStartedActivity.component!!.className)
        // With TYPE_SELECTED_SORTING false, the switch event makes the left list show customers
        // instead of goods.
        SPUtils.put(main, Contants.TYPE_SELECTED_SORTING, false)
        EventBus.getDefault().post(SwitchSortingTypeEvent())
        idleUntil { left(main).contains("青禾菜行") }
        assertEquals(listOf("青禾菜行", "海港酒楼", "阳光食堂"), left(main))
        // isFinishing is checked with no idling, so the logout event finishes the screen during
        // post.
        EventBus.getDefault().post(LogoutEvent())
        assertTrue(main.isFinishing)
    }

    @Test
    fun aChangedServerRangeAsksToRefresh() {
        StubApi.login()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // The local copy is written first; range.apply then mutates the same object, so the server
        // copy differs only in its begin time, and on open the screen shows the checkTimeRange
        // dialog.
        val range = SortingCommodityTimeRange().apply { beginTime = "2026-12-18 00:00:00"; endTime = "2026-12-18 23:59:59" }
        SPUtils.put(context, Contants.LOCAL_TIME_RANGE, JsonEngineUtil.toJson(range))
        SPUtils.put(context, Contants.SERVER_TIME_RANGE, JsonEngineUtil.toJson(range.apply { beginTime = "2026-12-17 00:00:00" }))
        val main = open()
        assertEquals("checkTimeRange", main.shown<DialogFragment>().arguments!!.getString("actionType"))
    }
}
