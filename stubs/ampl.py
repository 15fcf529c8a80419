#!/usr/bin/env python3
# Stand-in for AMPL: translates a model in a small subset of the AMPL language into a problem in
# the stand-ins' .dag format (see dagformat.py), written beside the model.
# Usage: ampl.py <dir>/<name>[.mod]   writes <dir>/<name>.dag
# The subset, statements ending with ';' and comments from '#' to the end of the line:
#   var <name> [>= <number>] [, <= <number>];
#   minimize <name>: <expression>;                     (none: a CSP)
#   subject to <name>: <expression> <=|>=|= <number>;  ('s.t.' may stand for 'subject to')
# Expressions use + - * / ^, brackets and the functions of dagformat.FUNCTIONS.
import re
import sys

sys.dont_write_bytecode = True
import dagformat

VAR = re.compile(r"var\s+(\w+)\s*(.*)$", re.S)
LOWER = re.compile(r">=\s*([^\s,]+)")
UPPER = re.compile(r"<=\s*([^\s,]+)")
OBJECTIVE = re.compile(r"minimize\s+\w+\s*:(.*)$", re.S)
CONSTRAINT = re.compile(r"(?:subject\s+to|s\.t\.)\s+(\w+)\s*:(.*?)(<=|>=|==|=)\s*(\S+)$", re.S)


def translate(text, name):
    """Returns the problem of a model text."""
    text = re.sub(r"#.*", "", text)
    statements = [s.strip() for s in text.split(";") if s.strip()]
    problem = dagformat.Problem(name)
    for statement in statements:
        match = VAR.match(statement)
        if match:
            lower = LOWER.search(match.group(2))
            upper = UPPER.search(match.group(2))
            problem.variables.append((match.group(1),
                                      dagformat.parse_number(lower.group(1)) if lower else -float("inf"),
                                      dagformat.parse_number(upper.group(1)) if upper else float("inf")))
    names = problem.variable_names()
    for statement in statements:
        if VAR.match(statement):
            continue
        match = OBJECTIVE.match(statement)
        if match and problem.objective is None:
            problem.objective = dagformat.Expression(ampl_expression(match.group(1)), names)
            continue
        match = CONSTRAINT.match(statement)
        if match:
            relation = "==" if match.group(3) == "=" else match.group(3)
            problem.constraints.append((match.group(1),
                                        dagformat.Expression(ampl_expression(match.group(2)), names),
                                        relation, dagformat.parse_number(match.group(4))))
            continue
        raise dagformat.DagError("statement not understood: " + " ".join(statement.split()))
    if not problem.variables:
        raise dagformat.DagError("no variables")
    return problem


def ampl_expression(text):
    return " ".join(text.split()).replace("^", "**")


def main(args):
    if len(args) != 1:
        sys.stderr.write("usage: ampl.py <dir>/<name>[.mod]\n")
        return 2
    base = args[0][:-len(".mod")] if args[0].endswith(".mod") else args[0]
    try:
        with open(base + ".mod") as f:
            problem = translate(f.read(), base.replace("\\", "/").split("/")[-1])
        with open(base + ".dag", "w") as f:
            f.write(dagformat.write(problem))
    except (OSError, dagformat.DagError) as e:
        sys.stderr.write("%s: %s\n" % (base + ".mod", e))
        return 1
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
