package com.evvitra.storageclothes;

import android.util.Log;

import com.ixdelin.locker.protocol.LockerComm;
import com.ixdelin.locker.protocol.Packet;
import com.ixdelin.locker.protocol.model.QueryResult;
import com.ixdelin.locker.protocol.model.Result;
import com.evvitra.storageclothes.bean.doorBean.LockState;

public class DoorDevice {

    private static final int DOOR_OPEN = 1;
    private static final int NOTHING_EXIST = 0;

    private static DoorDevice instance;

    private LockerComm mLockerComm;
    /**
     * BasicComm.open ignores calls while a port is open, so ttyS2 and ttyS3 are tried only when
     * the ones before them failed to open.
     */
    private DoorDevice(){
        mLockerComm = LockerComm.getInstance();
        mLockerComm.open("/dev/ttyS1");
        mLockerComm.open("/dev/ttyS2");
        mLockerComm.open("/dev/ttyS3");


    }

    public static DoorDevice getInstance(){
        if(instance == null){
            instance = new DoorDevice();
        }
        return instance;
    }

    /**
     * Runs openBox on a new thread and drops its result, so the caller learns nothing about
     * whether the door opened.
     */
    public void open(final int height){
        new Thread(new Runnable() {
            @Override
            public void run() {
                mLockerComm.openBox(height);
            }
        }).start();
    }

    /**
     * Reports failure without opening when the first query fails or shows goods state 0. Otherwise
     * it opens the door, then sets the empty flag from loopCheckIsExist.
     */
    public LockState pull(final int height){

        LockState lockstate = new LockState(true, false);
        Result<QueryResult> mCheckCountResult = doCheckLock(height);
        if(mCheckCountResult.getT()==null || mCheckCountResult.getT().getGoodsState()==NOTHING_EXIST){
            lockstate.setSuccess(false);
        }else {
        //开门
        mLockerComm.openBox(height);

        lockstate.setEmpty(loopCheckIsExist(height));
        }
        return lockstate;
    }


    /**
     * Blocks the calling thread for at least 60 seconds when nothing is stored.
     */
    public void push(final int height, doorListener mListener){

        doCheckLock(height);
        //开门
        mLockerComm.openBox(height);
        //检测衣柜空隙（循环检测，一分钟以上失败）
        // 红外检测显示：0表示空，1 表示有遮挡
        loopCheckIsEmpty(height,mListener);

    }

    /**
     * Reopens the ports and retries the query once, but only when the first try found no port
     * open.
     */
    private Result<QueryResult> doCheckLock(int height) {
        Result<QueryResult> mCheckCountResult = mLockerComm.queryBox(height);
        Log.i("queryBox","result:"+mCheckCountResult.getResult());
        if(mCheckCountResult.getResult() == Packet.ERROR_COM_UNOPEN){
            mLockerComm.open("/dev/ttyS1");
            mLockerComm.open("/dev/ttyS2");
            mLockerComm.open("/dev/ttyS3");
            mCheckCountResult = mLockerComm.queryBox(height);
        }
        return mCheckCountResult;
    }

    public void loopCheckIsOpen(final int height) {
    }

    /**
     * Returns true as soon as a reply shows goods state 0. At most 10 checks are made, 2 s apart,
     * so about 20 s when every read succeeds. An interrupt returns false.
     */
    private boolean loopCheckIsExist(int height) {

        boolean pass = false;
        int i = 0;
        // failed reads count as attempts too
        while (i < 10) {
            try {
                Log.d("queryBox","等待2秒钟后检测物品");
                Thread.sleep(2000);
                Result<QueryResult>  mQueryResultResult = mLockerComm.queryBox(height);
                QueryResult t = mQueryResultResult.getT();
                if(t==null){
                    i++;
                    continue;
                }
                Log.d("queryBox","检测红外结果：result="+mQueryResultResult.getResult()+", T="+t+",doorState="+t.getDoorState()+",goodsState="+t.getGoodsState());
                if(t.getGoodsState()== NOTHING_EXIST){
                    pass = true;
                    break;
                }
                i++;
            } catch (InterruptedException e) {
                break;
            }
        }
        return pass;
    }

    /**
     * Makes 30 checks, 2 s apart, so at least 60 s. onDoorOpen fires on every check that sees the
     * door open, not only once. A nonzero goods state with the door open ends with onGoodsSave.
     * After all checks, one more query chooses between onGoodsNotSave and onDoorOpenFail; a failed
     * query gives onDoorOpenFail.
     */
    private void loopCheckIsEmpty(int height,doorListener mListener) {
        try {
            int i = 0;
            while (i < 30) { // 30 次循环 依次每隔两秒检测物品 进行开门结果回调，

                Log.d("queryBox","等待2秒钟后检测物品");
                Thread.sleep(2000);
                Result<QueryResult>  mQueryResultResult = mLockerComm.queryBox(height);
                QueryResult t = mQueryResultResult.getT();
                // A failed read counts as a check too, so a port that keeps failing ends the loop.
                if(t==null){
                    i++;
                    continue;
                }
                Log.d("queryBox","检测红外结果：result="+mQueryResultResult.getResult()+", T="+t+",doorState="+t.getDoorState()+",goodsState="+t.getGoodsState());
                if (t.getDoorState() == DOOR_OPEN) {//门开
                    mListener.onDoorOpen();
                    if (t.getGoodsState() != NOTHING_EXIST) {
                        // 门开 且 物品已经掉落了
                        mListener.onGoodsSave();
                        return;
                    }
                }
                i++;
            }
            // This last query runs without the 2 s wait.
            QueryResult tResult = mLockerComm.queryBox(height).getT();
            if (tResult != null && tResult.getDoorState() == DOOR_OPEN) {//门开
                // 门开但是物品没有掉落
                mListener.onGoodsNotSave();
            } else {
                // 门没开把
                mListener.onDoorOpenFail();
            }

        } catch (InterruptedException e) {
            mListener.onDoorOpenFail();
        }
    }

    public interface doorListener{
        void onDoorOpen();
        void onDoorOpenFail();
        void onGoodsSave();
        void onGoodsNotSave();
    }



}
