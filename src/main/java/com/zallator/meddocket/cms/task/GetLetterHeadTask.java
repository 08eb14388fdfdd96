/*
 * Syncs letterheads, and the users or roles each one is assigned to, from the web service into two
 * local tables. run calls initWebServices, which requests records newer than the latest created
 * and modified dates in the letterhead table. It then upserts each letterhead by its prescription
 * letter head id and replaces that letterhead's assignments. Both DAOs work through the one db
 * handle, which is closed in the finally block after all writes.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.LetterHeadAssignedToDAO;
import com.zallator.meddocket.cms.dao.LetterHeadDataDAO;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.LetterHead;
import com.zallator.meddocket.cms.model.LetterHeadData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetLetterHeadTask extends BaseServiceTask implements Runnable
{

    private LetterHeadDataDAO letterHeadDataDAO;
    private LetterHeadAssignedToDAO assignedToDAO;

    public GetLetterHeadTask(Context context)
    {
        super(context);
        // Both DAOs are built on the same inherited db, so closing it at the end of
        // initWebServices ends the work of both.
        letterHeadDataDAO = new LetterHeadDataDAO(context, db);
        assignedToDAO = new LetterHeadAssignedToDAO(context, db);
    }

    @Override
    public void run()
    {
        initWebServices();
    }

    private void initWebServices()
    {
        try
        {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ParentID", getApp().getSettings().getParentId());
            // The request dates come only from the letterhead table; assignment rows play no part
            // in them.
            params.put("DateCreated", letterHeadDataDAO.getMaxCreatedDate());
            params.put("DateModified", letterHeadDataDAO.getMaxModifiedDate());

            WebService<LetterHead> webService = new WebService<LetterHead>(params,
                    AttributeSet.Params.GET_LETTER_HEADS, LetterHead.class, 0);
            webService.setDebug(true);
            LetterHead letterHead = webService.getResponseObject();
            // A null response, a non-zero error code or a null list skips every write, so both
            // tables stay unchanged.
            if (letterHead != null && letterHead.getErrorCode() == 0 && letterHead.getLetterHeadList() != null)
            {
                for (LetterHeadData current : letterHead.getLetterHeadList())
                {
                    LetterHeadData existingLetterHead = letterHeadDataDAO.findFirstByField("prescription_letter_head_id", String.valueOf(current.getPrescLetterHeadId()));
                    if (existingLetterHead != null)
                    {
                        // For example, if incoming id 15 matches a stored row with id 3, the
                        // record takes id 3 and update overwrites that row in place.
                        current.setId(letterHeadDataDAO.findFirstByField("prescription_letter_head_id", String.valueOf(current.getPrescLetterHeadId())).getId());
                        letterHeadDataDAO.update(current);
                    } else
                    {
                        letterHeadDataDAO.create(current);
                    }

                    // Replace the stored assignments of this letterhead
                    if(current.getAssignToData() != null && current.getAssignToData().size() > 0){
                        // The delete runs before the inserts and is keyed on the letterhead's
                        // prescription letter head id. A null or empty incoming list skips both
                        // steps and leaves the stored assignments untouched.
                        assignedToDAO.delete(current.getPrescLetterHeadId());
                        for(AssignToData currentData: current.getAssignToData()){
                            assignedToDAO.create(currentData);

                        }
                    }
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (Exception e1)
        {
            // Exceptions are printed and not rethrown, so a failure part way through the loop ends
            // the sync without telling the caller.
            e1.printStackTrace();
        } finally
        {
            if (db != null && db.isOpen())
            {
                db.close();          //Closes the DB after all the insert/ update/ delete operations
            }
        }
    }

}
