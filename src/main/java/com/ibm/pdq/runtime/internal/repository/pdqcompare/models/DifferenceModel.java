package com.ibm.pdq.runtime.internal.repository.pdqcompare.models;

import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The differences between a base capture file and an updated one, by package: each package of the
 * updated file is new, needs a rebind (its consistency token changed), has changed metadata, or is
 * unchanged; packages of the base file that the updated one lacks are deleted.
 */
public class DifferenceModel
{
	private PDQBaseModel baseModel;
	private PDQBaseModel updatedModel = new PDQBaseModel();
	private Map<PackageClassification, List<PackageModel>> classified = new EnumMap<PackageClassification, List<PackageModel>>(PackageClassification.class);
	/**
	 * Holds the ids of packages that are already classified. Later statements of such a package
	 * are only added to updatedModel.
	 */
	private List<String> packagesSeen = new ArrayList<String>();

	public DifferenceModel(PDQBaseModel baseModel)
	{
		this.baseModel = baseModel;
		// Every classification starts with an empty list, so getPackages and printToHTML never get
		// null.
		for (PackageClassification c : PackageClassification.values())
			classified.put(c, new ArrayList<PackageModel>());
	}

	/**
	 * Takes one statement of the updated file; its package is classified when it is first seen.
	 */
	public void classifyPackage(String collectionId, String pkgNameRoot, String dbPkgVersion, String conToken, String sql, String lastUsedTimestamp,
			String pkgIsBindable, String configureStatus, String executionCount, String sectionNumber)
	{
		updatedModel.includeStatement(collectionId, pkgNameRoot, dbPkgVersion, conToken, sql, null, lastUsedTimestamp, pkgIsBindable, configureStatus, executionCount,
				sectionNumber);
		PackageModel updated = updatedModel.getStatementSetModel(nn(collectionId), nn(pkgNameRoot), nn(dbPkgVersion)).getPackageModel();
		String id = updated.getPacakgeId();
		if (packagesSeen.contains(id))
			return;
		packagesSeen.add(id);
		PDQBaseModel.StatementSetModel base = baseModel.getStatementSetModel(nn(collectionId), nn(pkgNameRoot), nn(dbPkgVersion));
		if (base == null) {
			classified.get(PackageClassification.NEW_PACKAGES).add(updated);
			return;
		}
		// computeDeletedEntities reads this mark, so call it only after the last classifyPackage.
		base.setIsInUpdatePdq(true);
		PackageModel pkg = base.getPackageModel();
		// Rebind is tested first. isChangedMetadata would be false for a rebind anyway, so this
		// order puts such a package under rebind and never under changed.
		if (pkg.isRequireRebind(nn(collectionId), nn(pkgNameRoot), nn(dbPkgVersion), nn(conToken))) {
			pkg.updateNewValues(nn(collectionId), nn(dbPkgVersion), nn(conToken), pkgIsBindable, configureStatus);
			classified.get(PackageClassification.REBIND_PACKAGES).add(pkg);
		} else if (pkg.isChangedMetadata(nn(collectionId), nn(pkgNameRoot), nn(dbPkgVersion), nn(conToken), pkgIsBindable, nn(configureStatus))) {
			pkg.updateNewValues(nn(collectionId), nn(dbPkgVersion), nn(conToken), pkgIsBindable, configureStatus);
			classified.get(PackageClassification.CHANGEDMETADATA_PACKAGES).add(pkg);
		} else
			classified.get(PackageClassification.UNCHANGED_PACKAGES).add(pkg);
	}

	/**
	 * Classifies the packages of the base file that the updated file did not hold as deleted.
	 */
	public void computeDeletedEntities()
	{
		for (PDQBaseModel.StatementSetModel s : baseModel.getPackageModels()) {
			if (!s.isInUpdatePdq())
				classified.get(PackageClassification.DELETED_PACKAGES).add(s.getPackageModel());
		}
	}

	public List<PackageModel> getPackages(PackageClassification classification)
	{
		return classified.get(classification);
	}

	/**
	 * Writes the report as an HTML page: the title, the labels in the order given, then a table of
	 * the packages of each classification with their number of statements.
	 */
	public void printToHTML(Writer writer, String reportTitle, HashMap<String, String> labelsMap, String[] reportLabels) throws IOException
	{
		writer.write("<html><head><title>" + esc(reportTitle) + "</title></head><body>\n<h1>" + esc(reportTitle) + "</h1>\n");
		for (String label : reportLabels)
			writer.write(String.format(Constants.DESCRIPTION_LABEL_HTML, esc(label)) + String.format(Constants.DESCRIPTION_VALUE_HTML, esc(labelsMap.get(label))) + "\n");
		for (PackageClassification c : PackageClassification.values()) {
			writer.write("<h2>" + esc(c.getCtgryName()) + " (" + classified.get(c).size() + ")</h2>\n");
			// The heading and its count are written even for an empty classification; only the
			// table is skipped.
			if (classified.get(c).isEmpty())
				continue;
			writer.write("<table class=\"" + Constants.TABLE_CLASS + "\"><tr class=\"" + Constants.TABLE_CLASS_HEADER + "\"><th>"
					+ esc(Messages.getText("MSG_DIFFERENCE_REPORT_COLLECTION")) + "</th><th>" + esc(Messages.getText("MSG_DIFFERENCE_REPORT_PACKAGE")) + "</th><th>"
					+ esc(Messages.getText("MSG_DIFFERENCE_REPORT_VERSION")) + "</th><th>#</th></tr>\n");
			for (PackageModel p : classified.get(c)) {
				// New packages exist only in the updated file, so their statement count comes from
				// it. Every other classification is counted in the base file.
				PDQBaseModel model = c == PackageClassification.NEW_PACKAGES ? updatedModel : baseModel;
				writer.write("<tr class=\"" + Constants.TABLE_CLASS_ROW + "\"><td>" + esc(p.getCollectionId()) + "</td><td>" + esc(p.getPkgNameRoot()) + "</td><td>"
						+ esc(p.getDbPkgVersion()) + "</td><td>" + model.getStatementModels(p).size() + "</td></tr>\n");
			}
			writer.write("</table>\n");
		}
		writer.write("</body></html>\n");
		// The writer is flushed but not closed, so the caller keeps ownership of it.
		writer.flush();
	}

	private static String nn(String s)
	{
		// Null and empty are treated alike here, just as PackageModel stores a null value as
		// empty.
		return s != null ? s : "";
	}

	private static String esc(String s)
	{
		// "&" is replaced first, so the "&" inside "&lt;" and "&gt;" is not escaped again. For
		// example, "a<b&c" becomes "a&lt;b&amp;c".
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
