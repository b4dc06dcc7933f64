/*
 * Callback that receives whether the ads sync succeeded and, on success, its time.
 */
package com.weldarel.examenescazador.Managers.tasks;

import java.util.Date;

public interface ExamenesCazadorAnunciosPromocionesAsyncTaskInterface {

  void onExamenesCazadorAnunciosPromocionesAsyncTaskCompleted(boolean success, Date syncDate);

}
