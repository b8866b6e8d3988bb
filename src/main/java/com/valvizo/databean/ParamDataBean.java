package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ParamTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.Param;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ParamDataBean extends DataBean
{
    public ParamDataBean()
    {
        super();
    }

    /**
     * Creates a bean that shares the data access of another bean.
     * 
     * @param da
     *            com.valvizo.databean.DataBean
     */
    public ParamDataBean(DataBean da)
    {
        super(da);
    }

    public ParamDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    /**
     * Fills the value object from the current row of the result set.
     * 
     * @param value
     *            DataTransferObject
     */
    @Override
    protected void makeDTO(DataTransferObject value, ResultSet rs)
        throws SQLException
    {
        // Rows are mapped only into Param objects; any other value type is left untouched, so a
        // mismatched class passed to getList or getDTO yields empty objects rather than an error.
        if (value instanceof Param)
        {
            Param parameter = (Param) value;

            // The key is read here so a loaded Param carries its primary key, which persistDTO
            // later uses to decide between update and insert.
            parameter.setKey(getInt(rs, ParamTable.Key));
            parameter.setSection(getString(rs,
                                           ParamTable.Section));
            parameter.setName(getString(rs,
                                        ParamTable.Name));
            parameter.setValue(getString(rs,
                                         ParamTable.Value));
            parameter.setType(getString(rs,
                                        ParamTable.Type));
            parameter.setDescription(getString(rs,
                                               ParamTable.Description));
        }
    }

    /**
     * Save a parameter to the database and return the value object.
     * 
     * @return com.valvizo.value.Param
     * @param param
     *            com.valvizo.value.Param
     */
    public Param persist(Param param)
        throws DataAccessException
    {
        try
        {
            // begin and end bracket the write; end runs in finally so the unit of work is closed
            // even when persistDTO throws.
            begin();

            // The key column is not added as a field; persistDTO handles it through the PK_PARAM
            // key definition.
            UpdateDef updateDef = new UpdateDef(ParamTable.Table,
                                                this.getDbDriver());

            updateDef.addField(ParamTable.Section,
                               param.getSection());
            updateDef.addField(ParamTable.Name,
                               param.getName());
            updateDef.addField(ParamTable.Value,
                               param.getValue());
            updateDef.addField(ParamTable.Type,
                               param.getType());
            updateDef.addField(ParamTable.Description,
                               param.getDescription());

            persistDTO(param,
                       updateDef,
                       ParamTable.PK_PARAM);
        }
        finally
        {
            end();
        }

        // The same instance passed in is returned, now holding whatever persistDTO set on it.
        return param;
    }

    /**
     * Get a list of all the parameters
     * 
     * @return List<Param>
     */
    public List<Param> getAllParams()
        throws DataAccessException
    {
        // No parameters and no sort field, so this selects every row in the table in whatever
        // order the database returns.
        QueryDef queryDef = new QueryDef(ParamTable.Table,
                                         this.getDbDriver());
        return getList(Param.class,
                       queryDef.getSelectSQL());
    }

    /**
     * Get a parameter by section and name
     * 
     * @return Param
     * @param section
     *            String
     * @param name
     *            String
     */
    public Param getParam(String section,
            String name)
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(ParamTable.Table,
                                         this.getDbDriver());
        // Both parameters are exact matches, unlike getParams, which ignores case and skips null
        // arguments.
        queryDef.addParameter(ParamTable.Section,
                              section);
        queryDef.addParameter(ParamTable.Name,
                              name);
        // getDTO returns a single object, so this is meant for a section and name pair that
        // identifies at most one row.
        return getDTO(Param.class,
                      queryDef.getSelectSQL());
    }

    /**
     * Get parameters by section and name, ignoring case. Either one or both may be null
     * 
     * @return List<Param>
     * @param section
     *            String
     * @param name
     *            String
     */
    public List<Param> getParams(String section,
            String name)
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(ParamTable.Table,
                                         this.getDbDriver());
        // A null argument adds no condition, so passing null for both returns every parameter.
        if (section != null)
        {
            QueryParameter secQP = new QueryParameter(ParamTable.Section,
                                                      section);
            secQP.setIgnoreCase(true);
            queryDef.addParameter(secQP);
        }
        if (name != null)
        {
            QueryParameter nameQP = new QueryParameter(ParamTable.Name,
                                                       name);
            nameQP.setIgnoreCase(true);
            queryDef.addParameter(nameQP);
        }
        return getList(Param.class,
                       queryDef.getSelectSQL());
    }

    /**
     * Get a parameter by its key
     * 
     * @return Param
     * @param paramKey
     *            int
     */
    public Param getParam(int paramKey)
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(ParamTable.Table,
                                         this.getDbDriver());
        // Looks up by primary key; unlike PayPointDataBean, no cache is consulted.
        queryDef.addParameter(ParamTable.Key,
                              paramKey);
        return getDTO(Param.class,
                      queryDef.getSelectSQL());
    }
}
